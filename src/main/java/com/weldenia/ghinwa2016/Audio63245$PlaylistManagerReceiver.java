/*
 * Applies playlist manager results to the Audio63245 screen. A loaded or expanded playlist taken
 * from the manager replaces the activity's list, keeps the persisted shuffle and repeat modes, is
 * synced to the audio service and is rebound to the list view. A load that finds nothing starts an
 * expansion instead. The progress spinner is cleared when expansion finishes or reports
 * ERROR_EXPANDING.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63245$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio63245 activity;

	public Audio63245$PlaylistManagerReceiver(Audio63245 mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.weldenia.ghinwa2016.Audio63245.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The new list goes to the audio service only if the service has no
			// playlist or is already playing the activity's list.
			boolean serviceWasPlaying = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			// Modes are read before the list is replaced, so the new list takes the persisted
			// settings rather than whatever it carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// takePlaylist hands over the manager's result; a null result leaves the current list
			// and the UI untouched.
			Playlist newPlaylist = Audio63245_PlaylistManager.takePlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateModeIndicators();
				// Save the "cleaned up" version.
				activity.savePlaylist();
				// serviceWasPlaying was computed against the old list, so the service adopts the
				// new one only if it had no list or was on the old one.
				if (serviceWasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshSeekBar();
				// A paused service on this list gets the position ticker started, as the Paused
				// broadcast case does.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.hidePositionUpdater();
				}
			}
		} else if ("com.weldenia.ghinwa2016.Audio63245.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be used, so build a fresh one.
			activity.expandPlaylist();
		} else if ("com.weldenia.ghinwa2016.Audio63245.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same handling as a load, except nothing is saved here; the expand request already
			// carries SAVE_AFTER_EXPANDING.
			boolean serviceWasPlaying = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio63245_PlaylistManager.takePlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateModeIndicators();
				if (serviceWasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs whether or not a playlist was taken, so the spinner does not outlive the
			// expansion.
			activity.hideProgressAction();
		} else if (!"com.weldenia.ghinwa2016.Audio63245.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.weldenia.ghinwa2016.Audio63245.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A PLAYLIST_SAVED broadcast takes no action. A STATUS extra that is not a
			// PlaylistStatus name makes valueOf throw.
			String statusName = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgressAction();
					break;
				default:
					break;
				}
			}
		}
	}
}
