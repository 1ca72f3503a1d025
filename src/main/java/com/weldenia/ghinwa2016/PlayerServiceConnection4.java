package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4 implements ServiceConnection {

		final Audio63368 audio;

		PlayerServiceConnection4(Audio63368 audio) {
			this.audio = audio;
		}

		/**
		 * Stores the bound audio service, then reconciles playlists in one direction or the other.
		 */
		public final void onServiceConnected(final ComponentName name, final IBinder binder) {
			audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
			audio.serviceConnected = true;
			audio.refreshSeekBar();

			Audio63368.updateControls();

			// Reflect a paused service in the controls.
			if (audio.audioService.getState() == PlayerState.Paused) {
				Audio63368.handlePaused(audio);
			}

			if (audio.playlist != null && audio.audioService != null) {
				Playlist test = audio.audioService.getPlaylist();

				// An empty or missing service playlist takes the activity's playlist and playback
				// mode.
				if ((test == null) || test.size() == 0) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.applyPlaylist();
					audio.audioService.setPlaybackMode(Audio63368.getPlaybackMode());

				} else {
					int result = 0;

					// On any difference the service's playlist wins and replaces the activity's
					// and the adapter's.
					if (audio.playlist.differsFrom(test))
						result = -1;

					if (result != 0) {
						audio.playlist = test;
						audio.audioService.applyPlaylist();

						audio.audioService.setPlaybackMode(Audio63368.getPlaybackMode());
						Audio63368.getPlaybackMode();

						PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();

						if (adapter != null)
							adapter.setPlaylist(audio.playlist);
					}
				}

				Audio63368.getPlaybackMode();

				// Pending playback runs only now, once the playlist is in place.
				if (audio.needsPlaybackSync == true) {
					Audio63368.playPendingTrack(audio);
					Audio63368.applyPendingChanges(audio);
				}
			}

			// Runs even when playlist is null, so the UI still reflects the service.
			Audio63368.syncPlayerUi(audio);
		}

		public final void onServiceDisconnected(final ComponentName name) {
			audio.serviceConnected = false;
		}
	}
