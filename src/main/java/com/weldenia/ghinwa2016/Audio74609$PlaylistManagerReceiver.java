/*
 * Reacts to broadcasts from the activity's playlist manager service. A loaded or expanded playlist
 * is installed into the activity, its list and the audio service. When nothing was loaded, it
 * falls back to expanding from resources, and it hides the action-bar progress when expansion ends
 * or fails. The playlist itself is read from the manager's static current-playlist slot, not from
 * the intent. The shuffle and repeat modes saved in preferences are applied on top of whatever the
 * playlist held.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74609$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio74609 activity;

	public Audio74609$PlaylistManagerReceiver(Audio74609 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		final Audio74609 currentActivity = activity;

		if ("com.weldenia.ghinwa2016.Audio74609.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			final Playlist currentPlaylist = currentActivity.audioService != null ? currentActivity.audioService
					.getPlaylist() : null;
			// Computed before the activity's playlist is replaced, so it compares the service's
			// playlist with the old one. No service gives false; a service with no playlist gives
			// true.
			final boolean sameTracks = currentActivity.audioService != null
					&& (currentPlaylist == null || currentPlaylist
							.matches(currentActivity.playlist));

			// Rebind the list adapter to the user's saved play list.
			final RepeatMode repeatMode = currentActivity.getRepeatMode();
			// Both modes come from shared preferences, so user settings override the modes stored
			// with the loaded playlist.
			final PlaylistMode playlistMode = currentActivity.getPlaylistMode();

			// A null result leaves the activity's playlist and list untouched.
			final Playlist savedPlaylist = Audio74609_PlaylistManager.getCurrentPlaylist();
			if (savedPlaylist != null) {
				currentActivity.playlist = savedPlaylist;
				currentActivity.playlist.setRepeatMode(repeatMode);
				currentActivity.playlist.setPlaylistMode(playlistMode);

				// Hand the loaded playlist to the audio service.
				currentActivity.syncServicePlaylist(currentActivity.playlist);

				currentActivity.bindList(currentActivity.getListView());

				currentActivity.updateShuffleIcon(currentActivity.getPlaylistMode());
				currentActivity.updateRepeatIcon(currentActivity.getRepeatMode());
				// Only the load path saves again, writing the preference modes back to the file.
				// The expanded path relies on the SAVE_AFTER_EXPANDING extra set by
				// expandPlaylist.
				currentActivity.savePlaylist();

				// When the service was on the old playlist's tracks, it is pointed at the new
				// object again. This also covers the case where syncServicePlaylist returned
				// early.
				if (sameTracks && currentActivity.audioService != null) {
					currentActivity.audioService.setPlaylist(currentActivity.playlist);
					currentActivity.audioService.refresh();
				}

				currentActivity.refreshSeekBar();
				// Paused on this playlist: the ticker is restarted, as the service receiver does
				// for a Paused broadcast.
				if (currentActivity.audioService != null && currentActivity.isPlayingPlaylist()) {
					if (currentActivity.audioService.getState() == PlayerState.Paused) {
						if (currentActivity.ticker != null) {
							currentActivity.ticker.start();
						}
					}
				}
			}
		} else if ("com.weldenia.ghinwa2016.Audio74609.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Nothing usable was loaded, so the playlist is built from the resource arrays
			// instead.
			currentActivity.expandPlaylist();
		} else if ("com.weldenia.ghinwa2016.Audio74609.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			final Playlist currentPlaylist = currentActivity.audioService != null ? currentActivity.audioService
					.getPlaylist() : null;
			// Same ordering as the load path: the comparison uses the playlist that is about to be
			// replaced.
			final boolean sameTracks = currentActivity.audioService != null
					&& (currentPlaylist == null || currentPlaylist
							.matches(currentActivity.playlist));

			// Rebind the list adapter to the expanded play list.
			final RepeatMode repeatMode = currentActivity.getRepeatMode();
			final PlaylistMode playlistMode = currentActivity.getPlaylistMode();

			final Playlist savedPlaylist = Audio74609_PlaylistManager.getCurrentPlaylist();
			if (savedPlaylist != null) {
				currentActivity.playlist = savedPlaylist;
				currentActivity.playlist.setRepeatMode(repeatMode);
				currentActivity.playlist.setPlaylistMode(playlistMode);

				// Hand the expanded playlist to the audio service.
				currentActivity.syncServicePlaylist(currentActivity.playlist);

				currentActivity.bindList(currentActivity.getListView());

				currentActivity.updateShuffleIcon(currentActivity.getPlaylistMode());
				currentActivity.updateRepeatIcon(currentActivity.getRepeatMode());

				if (sameTracks && currentActivity.audioService != null) {
					currentActivity.audioService.setPlaylist(currentActivity.playlist);
					currentActivity.audioService.refresh();
				}
			}

			// Runs even when no playlist was delivered, so the progress indicator goes away either
			// way.
			currentActivity.hideProgressAction();
		} else if ("com.weldenia.ghinwa2016.Audio74609.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.weldenia.ghinwa2016.Audio74609.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A missing or unknown status name leaves statusVal null and nothing happens; only
			// ERROR_EXPANDING hides the progress indicator.
			final String status = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
			PlaylistStatus statusVal = null;
			if (status != null) {
				try {
					statusVal = PlaylistStatus.valueOf(status);
				} catch (final IllegalArgumentException e) {
					statusVal = null;
				}
			}
			if (statusVal != null) {
				switch (statusVal) {
				case ERROR_EXPANDING:
					currentActivity.hideProgressAction();
					break;
				default:
					break;
				}
			}
		}
	}
}
