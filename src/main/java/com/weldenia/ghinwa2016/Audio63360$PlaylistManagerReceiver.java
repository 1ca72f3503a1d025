/*
 * Applies the playlist manager's answers to the activity. On PLAYLIST_LOADED or PLAYLIST_EXPANDED
 * it takes the list from Audio63360_PlaylistManager.getCurrentPlaylist(), reapplies the repeat and
 * shuffle modes kept in preferences, syncs it with the audio service, rebinds the list adapter and
 * redraws the indicators. LOADED also saves the list and restarts repeatingTimer for a paused
 * service, while EXPANDED hides the refresh spinner. NOT_LOADED turns into an expansion request,
 * and only the ERROR_EXPANDING status of an error acts.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63360$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio63360 activity;

	public Audio63360$PlaylistManagerReceiver(Audio63360 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio63360 ma = activity;
		String action = intent.getAction();
		boolean isPlaylist = false;
		if ("com.weldenia.ghinwa2016.Audio63360.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// isPlaylist is computed before ma.playlist is replaced. It holds when the service has
			// no list or holds the previous list, and only then is the service moved to the new
			// list and refreshed.
			isPlaylist = ma.audioService != null && (ma.audioService
					.getPlaylist() == null || ma.audioService.getPlaylist()
					.matches(ma.playlist));
			// The modes are read from preferences before the new list is taken and are set on it,
			// so the stored choices override whatever the loaded list carried.
			RepeatMode repeatMode = ma.getRepeatMode();
			PlaylistMode shuffleMode = ma.getShuffleMode();
			Playlist list = Audio63360_PlaylistManager
					.getCurrentPlaylist();
			if (list != null) {
				ma.playlist = list;
				ma.playlist.setRepeatMode(repeatMode);
				ma.playlist.setPlaylistMode(shuffleMode);
				ma.syncServicePlaylist(ma.playlist);
				ma.updateListAdapter(ma.getListView());
				ma.updateShuffleIndicator(ma.getShuffleMode());
				ma.updateRepeatIndicator(ma.getRepeatMode());
				ma.savePlaylist();
				if (isPlaylist) {
					ma.audioService.setPlaylist(ma.playlist);
					ma.audioService.refresh();
				}
				ma.updateSeekBar();
				// A paused service that is playing this list gets repeatingTimer started, as a
				// Paused state broadcast would do.
				if (ma.audioService != null	&& ma.isPlayingPlaylist()
						&& ma.audioService.getState() == PlayerState.Paused) {
					if (ma.repeatingTimer != null) {
						ma.repeatingTimer.start();
					}
				}
			}
		} else if ("com.weldenia.ghinwa2016.Audio63360.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A NOT_LOADED answer is followed by an EXPAND request built from the resource arrays.
			ma.expandPlaylist();
		} else if ("com.weldenia.ghinwa2016.Audio63360.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			isPlaylist = ma.audioService != null && (ma.audioService
					.getPlaylist() == null || ma.audioService.getPlaylist()
					.matches(ma.playlist));
			RepeatMode repeatMode = ma.getRepeatMode();
			PlaylistMode shuffleMode = ma.getShuffleMode();
			Playlist list = Audio63360_PlaylistManager
					.getCurrentPlaylist();
			if (list != null) {
				ma.playlist = list;
				ma.playlist.setRepeatMode(repeatMode);
				ma.playlist.setPlaylistMode(shuffleMode);
				ma.syncServicePlaylist(ma.playlist);
				ma.updateListAdapter(ma.getListView());
				ma.updateShuffleIndicator(ma.getShuffleMode());
				ma.updateRepeatIndicator(ma.getRepeatMode());
				if (isPlaylist) {
					ma.audioService.setPlaylist(ma.playlist);
					ma.audioService.refresh();
				}
			}
			// The spinner is hidden even when getCurrentPlaylist() returned null. Unlike LOADED,
			// this branch neither saves the list nor touches the timer.
			ma.hideRefreshIndicator();
		} else if ("com.weldenia.ghinwa2016.Audio63360.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do once the playlist is saved
		} else if ("com.weldenia.ghinwa2016.Audio63360.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra(
					"com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws for a status name that is not a PlaylistStatus constant. Only
				// ERROR_EXPANDING has an effect: it hides the spinner that expandPlaylist showed.
				PlaylistStatus status = PlaylistStatus.valueOf(
					statusName);
				switch (status) {
				case ERROR_EXPANDING:
					ma.hideRefreshIndicator();
					break;
				default:
					break;
				}
			}
		}
	}
}
