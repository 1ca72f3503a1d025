/*
 * Reacts to the playlist manager's broadcasts for the audio activity. A loaded or expanded
 * playlist replaces the activity's playlist, takes the user's stored repeat and shuffle modes, is
 * synced to the playback service and redrawn in the list. A failed load starts an expansion
 * instead, and an expansion error clears the refresh spinner.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74615$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio74615 activity;

	public Audio74615$PlaylistManagerReceiver(Audio74615 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.weldenia.ghinwa2016.Audio74615.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before the activity's playlist is replaced. It is true when the service
			// has no playlist or already plays the activity's current one, and in that case the
			// new list is handed to the service and playback follows it.
			boolean isPlaylistLoaded = false;
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
						.matches(activity.playlist)) {
					isPlaylistLoaded = true;
				}
			}
			// The modes are read from the activity's preferences and overwrite whatever the loaded
			// playlist carries, so the user's last choice wins.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getShuffleMode();
			Playlist loadedPlaylist = Audio74615_PlaylistManager
					.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;

				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// Sync comes before the adapter refresh so the new list already has the service's
				// current index when its rows are drawn.
				Audio74615.syncServicePlaylist(activity, activity.playlist);
				Audio74615.refreshListAdapter(activity, activity.getListView());
				Audio74615.updateModeIcons(activity);
				// Only the loaded path writes the playlist back here. The expanded path relies on
				// the SAVE_AFTER_EXPANDING request that expandPlaylist sends.
				activity.savePlaylist();

				if (isPlaylistLoaded) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				Audio74615.isPlaybackTraceEnabled();
				activity.refreshSeekBar();
				Audio74615.isPositionTraceEnabled();

				// A paused service gets the progress ticker restarted, as the Paused case in the
				// service receiver does.
				if (activity.audioService != null
						&& activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					Audio74615.startProgressTicker(activity);
				}
				Audio74615.isCacheTraceEnabled();
			}
		} else if ("com.weldenia.ghinwa2016.Audio74615.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			activity.expandPlaylist();
		} else if ("com.weldenia.ghinwa2016.Audio74615.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Same takeover test as the loaded case: it is decided before the activity's playlist
			// is replaced.
			boolean isPlaylistLoaded = false;
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
						.matches(activity.playlist)) {
					isPlaylistLoaded = true;
				}
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getShuffleMode();
			Playlist loadedPlaylist = Audio74615_PlaylistManager
					.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;

				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				Audio74615.syncServicePlaylist(activity, activity.playlist);
				Audio74615.refreshListAdapter(activity, activity.getListView());
				Audio74615.updateModeIcons(activity);

				if (isPlaylistLoaded) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				Audio74615.isCacheTraceEnabled();
			}
			// Runs whether or not a playlist came back, so the spinner shown by expandPlaylist is
			// always cleared once an expansion ends.
			activity.hideProgress();
		} else if ("com.weldenia.ghinwa2016.Audio74615.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.weldenia.ghinwa2016.Audio74615.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent
					.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws on an unknown status name. Only ERROR_EXPANDING clears the
				// spinner, and other statuses are ignored here.
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}

		}
	}
}
