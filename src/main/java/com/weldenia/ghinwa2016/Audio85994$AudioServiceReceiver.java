package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Receives state changes from the audio playback service. */
public class Audio85994$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio85994 activity;
	
	public Audio85994$AudioServiceReceiver(Audio85994 activity) { this.activity = activity; }

	/** Respond to intent broadcasts. */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Every broadcast is ignored unless the service is playing this activity's playlist.
		if (! activity.isPlayingPlaylist()) {
			// Do nothing if the service is not playing this activity's playlist.
		} else if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action)) {
			// Show whether we're playing or not.
			String playerState = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
			int playerType = intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);

			// PlayerState.valueOf needs the STATE extra to be an exact constant name.
			switch (PlayerState.valueOf(playerState)) 
			{
			case Preparing:
				if (activity.audioService != null) {
					String trackTitle = activity.audioService.getNowPlayingText();
					activity.setTrackTitle(trackTitle);
				}
				Audio85994.updatePlayPause(activity, true);
				// Blinking the current time is used only for Paused; every other state stops it.
				Audio85994.stopBlinking(activity);
				if (activity.seekBar != null)
					activity.seekBar.setProgress(0);
				activity.setCurrentTime("0:00");
				break;
			case Stopped:
				Audio85994.resetSeekBar(activity);
				Audio85994.updatePlayPause(activity, false);
				Audio85994.stopBlinking(activity);
				
				// Clear the track title, as long as it's not there as a placeholder.
				if (activity.statusText != null 
						&& ! activity.statusText.equals(activity.getString(R.string.no_track)))
				{
						activity.setTrackTitle(""); 
				}
				break;
			case Playing:
				Audio85994.shouldRefreshOnPlay();
				activity.refreshSeekBar();
				Audio85994.updatePlayPause(activity, true);
				Audio85994.stopBlinking(activity);
				break;
			case Paused:
				Audio85994.updatePlayPause(activity, false);
				Audio85994.startBlinking(activity);
				break;
			default:
				break;
			}
			// Whenever there's a state broadcast, notify the list view.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			// Every state broadcast redraws the list, so per-row state follows the service.
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action)) {
			// Position updates are dropped while the seek bar reference is null, between onStop
			// and the next refresh.
			if (activity.seekBar != null) {
				int seekPosition = intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(seekPosition);
				activity.setCurrentTime(Audio85994.formatTime(seekPosition));
			} else {
				Audio85994.shouldReportMissingSeekBar();
			}
		} else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			Audio85994.shouldShowNowPlaying();
			String nowPlayingText = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
			// An empty text shows the no_track placeholder. While the service is stopped, other
			// text is blanked unless the placeholder is showing.
			if (nowPlayingText == null || nowPlayingText.length() == 0)
				nowPlayingText = activity.getString(R.string.no_track);
			// If the service is stopped, hide the status text unless it is the placeholder.
			else if (activity.audioService != null 
					&& activity.audioService.getState() == PlayerState.Stopped) {
				if (activity.statusText != null 
						&& ! activity.statusText.equals(activity.getString(R.string.no_track)))
				{
					nowPlayingText = "";
				}
			}
			activity.setTrackTitle(nowPlayingText);
		} else if (! "com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED".equals(action)
				&& "com.weldenia.ghinwa2016.broadcast.ERROR".equals(action)) {
			// Only ERROR reaches here; TRACK_CHANGED gets no handling. An error message replaces
			// the track title.
			String errorMessage = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
			if (errorMessage != null)
				activity.setTrackTitle(errorMessage);
		}
	}
}
