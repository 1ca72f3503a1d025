/*
 * Relays audio service broadcasts into the Audio63245 screen, whose activity is given at
 * construction and which registers it for the state, position, now-playing text, track and error
 * actions. Every broadcast is ignored unless the activity's playlist matches the one the service
 * holds. State changes adjust the title, play/pause buttons, position ticker and seek bar, then
 * redraw the list. Position and text broadcasts update the seek bar, time and title, and errors
 * replace the title with the message.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio63245$AudioServiceReceiver extends BroadcastReceiver {
	final Audio63245 activity;
	public Audio63245$AudioServiceReceiver(Audio63245 mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// We only care about tracking and updating the playlist service if
		// the current service and the activity are playing the same list.
		if (activity.isPlayingPlaylist()) {
			if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
				int playerType = intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the exact name of a PlayerState constant; valueOf throws
				// on null or on any other name.
				PlayerState playerState = PlayerState.valueOf(stateName);
				switch (playerState) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.showPositionUpdater();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					// Show play button if stopped
					activity.updatePlayPauseButtons(false);
					activity.showPositionUpdater();
					// Only clear title text that is set programmatically
					// by the service.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.refreshSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.showPositionUpdater();
					break;
				case Paused:
					// Show play button if paused
					activity.updatePlayPauseButtons(false);
					activity.hidePositionUpdater();
					break;
				default:
					break;
				}
				// The list is redrawn after every state change so its rows reflect the new player
				// state.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) { 
					// A missing position extra defaults to 0, so the bar and the time label drop
					// back to 0:00.
					int position = intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeCurrent(TimeFormatter.format(position));
				}
			} else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT"); 
				// A missing or empty text shows the no_track string. A non-empty text is still
				// blanked while the service is stopped and the title isn't already that string,
				// matching the Stopped case above.
				if (title == null || title.length() == 0) {
					title = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							title = "";
						}
					}
				}
				activity.setTrackTitle(title);
			} else if (!"com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED".equals(action)
					&& "com.weldenia.ghinwa2016.broadcast.ERROR".equals(action)) {
				// TRACK_CHANGED falls through with no change; only ERROR reaches here, and a
				// missing message leaves the title as it was.
				String message = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
