/*
 * Mirrors player broadcasts into the Audio63363 screen it was built with. State changes update the
 * play and pause buttons, seek bar, elapsed time, progress timer and title. Position changes move
 * the seek bar, and text and error broadcasts replace the title. Every broadcast is ignored unless
 * the activity's playlist matches the one the bound service holds, so a service busy with another
 * playlist leaves this screen alone. It works on the activity's package-visible fields directly,
 * and those can be null before views are found or after onStop clears them, so most steps check
 * them first.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio63363$AudioServiceReceiver extends BroadcastReceiver {
	final Audio63363 activity;

	public Audio63363$AudioServiceReceiver(Audio63363 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (activity.isPlayingPlaylist()) {
			if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action)) {
				String playerStateString = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
				int audioType = intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
				
				// PlayerState.valueOf throws if the extra is missing or is not a constant name, so
				// the sender must put a PlayerState name in the STATE extra.
				PlayerState state = PlayerState.valueOf(playerStateString);
				
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}

					activity.updatePlayPauseButtons(true);
					
					// Stopping the progress timer and forcing the elapsed-time view visible undoes
					// what the Paused branch starts.
					if (activity.progressTimer != null && activity.timeCurrentView != null) {
						activity.progressTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					
					activity.setCurrentTime("0:00");
					
					break;
				case Stopped:
					// onStop clears the seek bar reference, so it is looked up again before being
					// reset to zero.
					if (activity.seekBar == null) activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					if (activity.seekBar != null) activity.seekBar.setProgress(0);
					
					activity.setCurrentTime("0:00");

					activity.updatePlayPauseButtons(false);

					if (activity.progressTimer != null && activity.timeCurrentView != null) {
						activity.progressTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					
					// The title is blanked only when it is not already the no-track text, so a
					// player that never had a track keeps that label.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					
					break;
				case Playing:
					activity.refreshSeekBar();
					activity.updatePlayPauseButtons(true);
					
					if (activity.progressTimer != null && activity.timeCurrentView != null) {
						activity.progressTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}

					break;
				default:
					break;
				}
				
				// The list is redrawn after every state change so each row reads the playlist
				// again.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
					
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
				
				// Empty text becomes the no-track string. Text that arrives while the service is
				// stopped and the title is not already that string is blanked instead.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null 
						&& activity.audioService.getState() == PlayerState.Stopped 
						&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}
				
				activity.setTrackTitle(text);
			} else if ("com.weldenia.ghinwa2016.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
				
				// A broadcast without a message leaves the title unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
