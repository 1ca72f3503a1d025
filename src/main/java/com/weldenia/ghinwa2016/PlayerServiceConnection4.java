/*
 * Runs when the audio service binds: it stores the service, sets serviceConnected and refreshes
 * the seek bar. It then reconciles playlists, giving a missing or empty service playlist the
 * activity's list. Last, the mode indicators are updated from the service. A disconnect only
 * clears serviceConnected.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4 implements ServiceConnection {

		final Audio63368 audio;

		PlayerServiceConnection4(Audio63368 audio) {
			this.audio = audio;
		}

		public final void onServiceConnected(final ComponentName name, final IBinder binder) {
			audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
			audio.serviceConnected = true;
			audio.refreshSeekBar();

			// Reflect a paused service in the controls.
			if (audio.audioService.getState() == PlayerState.Paused) {
				audio.startTimeBlink();
			}

			if (audio.playlist != null && audio.audioService != null) {
				Playlist test = audio.audioService.getPlaylist();

				if ((test == null) || test.size() == 0) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
					audio.audioService.setAutoResume(Audio63368.sFlag);

				} else {
					// result stays 0 unless sameAs holds, so a different non-empty service
					// playlist leaves the activity, service and adapter lists unchanged.
					int result = 0;

					// When the service holds this very playlist (sameAs), its list replaces the
					// activity's and the adapter's.
					if (audio.playlist.sameAs(test))
						result = -1;

					if (result != 0) {
						audio.playlist = test;
						audio.audioService.refresh();

						audio.audioService.setAutoResume(Audio63368.sFlag);

						PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();

						if (adapter != null)
							adapter.setPlaylist(audio.playlist);
					}
				}

				// When needsPlaybackSync is set, the list adapter is updated for the list view
				// after any playlist swap.
				if (audio.needsPlaybackSync == true) {
					audio.updateListAdapter(audio.getListView());
				}
			}

			audio.updateModeIndicators();
		}

		public final void onServiceDisconnected(final ComponentName name) {
			audio.serviceConnected = false;
		}
	}
