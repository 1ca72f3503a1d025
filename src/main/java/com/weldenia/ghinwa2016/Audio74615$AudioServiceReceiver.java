/*
 * Turns the playback service's broadcasts into updates of the audio activity's controls: seek bar,
 * play and pause buttons, progress ticker, elapsed-time label and track title. Every broadcast is
 * ignored unless the activity's playlist matches the one the service holds. A state change is
 * parsed into a PlayerState and handled per state, and the list adapter is then told to redraw so
 * the rows follow the player. Position, now-playing text and error broadcasts each update a single
 * widget.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio74615$AudioServiceReceiver extends BroadcastReceiver {
	final Audio74615 activity;

	public Audio74615$AudioServiceReceiver(Audio74615 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (activity.isPlayingPlaylist()) {
			if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
				intent.getIntExtra(
						"com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);

				// valueOf throws if the STATE extra is missing or is not a PlayerState constant
				// name, so the sender must always supply a valid name.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
				case Stopped:
					Audio74615.resetSeekBar(activity);
					Audio74615.setPlayPauseButtons(activity, false);
					Audio74615.stopProgressTicker(activity);

					// On stop the title is blanked unless it already shows the no-track string, so
					// a stopped player never keeps showing the last song's title.
					if ((activity.statusText != null)
							&& !(activity.statusText
									.equals(activity
											.getString(R.string.no_track)))) {
						activity.setTrackTitle("");
					}

					break;
				case Paused:
					Audio74615.setPlayPauseButtons(activity, false);
					Audio74615.startProgressTicker(activity);
					break;
				case Preparing:
					// The now-playing text comes straight from the service, because it already
					// knows the track being prepared.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					}
					Audio74615.setPlayPauseButtons(activity, true);
					Audio74615.stopProgressTicker(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					Audio74615.isPlaybackTraceEnabled();
					activity.refreshSeekBar();
					Audio74615.setPlayPauseButtons(activity, true);
					Audio74615.stopProgressTicker(activity);
					break;
				default:
					break;
				}

				// Runs after every state change, so the list rows can re-read the player state and
				// mark the current track.
				BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// The seek bar is null after onStop clears it, and position updates are then
				// dropped.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(Audio74615
							.formatTime(seekPosition));
				} else {
					Audio74615.isPositionTraceEnabled();
				}
			} else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				Audio74615.isTextTraceEnabled();
				String nowPlayingText = intent
						.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to the no-track string. Non-empty text is
				// blanked when the service is stopped and the title isn't already the no-track
				// string, which matches the Stopped case above.
				if (nowPlayingText == null
						|| nowPlayingText.length() == 0) {
					nowPlayingText = activity
							.getString(R.string.no_track);
				} else {
					if (activity.audioService != null
							&& activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText
									.equals(activity
											.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}

				activity.setTrackTitle(nowPlayingText);
			} else if ("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED"
					.equals(action)) {
			} else if ("com.weldenia.ghinwa2016.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
				// A missing message leaves the current title in place.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
