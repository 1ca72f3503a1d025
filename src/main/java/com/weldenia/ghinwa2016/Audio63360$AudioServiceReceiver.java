/*
 * Mirrors the audio service's broadcasts (state changes, seek positions, now-playing text and
 * errors) in the activity's player controls. Every broadcast is ignored unless isPlayingPlaylist()
 * reports that the activity's list matches the service's list, so playback of another list never
 * changes this screen. The receiver reads and writes the activity's package-visible fields
 * (seekBar, repeatingTimer, timeCurrentView, statusText, audioService) directly.
 * Audio63360.onStart registers it for the five actions handled here, and onStop unregisters it.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio63360$AudioServiceReceiver extends BroadcastReceiver {
	final Audio63360 activity;

	public Audio63360$AudioServiceReceiver(Audio63360 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio63360 ma = activity;
		String action = intent.getAction();
		if (ma.isPlayingPlaylist()) {
			if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
				intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws IllegalArgumentException for a name that is no PlayerState
				// constant, and NullPointerException when the STATE extra is absent, so every
				// STATE_CHANGED broadcast must carry a valid name.
				PlayerState newState = PlayerState
						.valueOf(stateName);
				switch (newState) {
				case Playing:
					ma.updateSeekBar();
					ma.updatePlayPauseButtons(true);
					// The null checks let a state arrive before the timer or the current-time view
					// exists. Paused starts the same timer that Playing, Preparing and Stopped
					// stop.
					if (ma.repeatingTimer != null && ma.timeCurrentView != null) {
						ma.repeatingTimer.stop();
						ma.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				case Preparing:
					if (ma.audioService != null) {
						ma.setTrackTitle(ma.audioService.getNowPlayingText());
					}
					ma.updatePlayPauseButtons(true);
					if (ma.repeatingTimer != null && ma.timeCurrentView != null) {
						ma.repeatingTimer.stop();
						ma.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// Preparing resets progress to 0 and the clock to "0:00" before the new track
					// reports any position.
					if (ma.seekBar != null) {
						ma.seekBar.setProgress(0);
					}
					ma.setCurrentTimeText("0:00");
					break;
				case Paused:
					ma.updatePlayPauseButtons(false);
					if (ma.repeatingTimer != null) {
						ma.repeatingTimer.start();
					}
					break;
				case Stopped:
					// onStop sets seekBar to null, so the bar is looked up again here before it is
					// reset.
					if (ma.seekBar == null) {
						SeekBar seekBar = (SeekBar) ma
								.findViewById(R.id.seekbar);
						ma.seekBar = seekBar;
					}
					if (ma.seekBar != null) {
						ma.seekBar.setProgress(0);
					}
					ma.setCurrentTimeText("0:00");
					ma.updatePlayPauseButtons(false);
					if (ma.repeatingTimer != null && ma.timeCurrentView != null) {
						ma.repeatingTimer.stop();
						ma.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// The title is cleared only when it shows something other than no_track, so
					// the no_track text survives a stop.
					if (ma.statusText != null) {
						if (!ma.statusText.equals(ma
								.getString(R.string.no_track))) {
							ma.setTrackTitle("");								
						}
					}
					break;
				}
				// Rows are redrawn after every STATE_CHANGED broadcast, whichever state it
				// carried.
				BaseAdapter adapter = (BaseAdapter) ma.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action)) {
				if (ma.seekBar != null) {
					int position = intent.getIntExtra(
							"com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
					ma.seekBar.setProgress(position);
					ma.setCurrentTimeText(TimeFormatter
							.format(position));
				}

			} else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent
						.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes no_track. Non-empty text that arrives while the
				// service is Stopped becomes an empty title when the current title is set and
				// differs from no_track. For example, a stopped player whose title reads "Song"
				// gets a blank title, while one that reads no_track shows the new text.
				if (text == null || text.length() == 0) {
					text = ma.getString(R.string.no_track);
				} else if (ma.audioService != null
						&& ma.audioService
								.getState() == PlayerState.Stopped) {
					if (ma.statusText != null
							&& !ma.statusText.equals(ma
									.getString(R.string.no_track))) {
						text = "";
					}
				}
				ma.setTrackTitle(text);
			} else if ("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to update when the track changes
			} else if ("com.weldenia.ghinwa2016.broadcast.ERROR".equals(action)) {
				String description = intent
						.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
				// A broadcast without ERROR_MESSAGE leaves the title as it was.
				if (description != null) {
					ma.setTrackTitle(description);
				}
			}
		}
	}
}
