/*
 * Stores the bound cache service as audioCacheService, sets playerReady to true and switches the
 * service to the cache named Audio63368_cache.dat. A disconnect sets playerReady back to false and
 * keeps the reference.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerCacheServiceConnection implements ServiceConnection {

		final Audio63368 audio;

		PlayerCacheServiceConnection(Audio63368 audio) {
			this.audio = audio;
		}

		public final void onServiceConnected(final ComponentName name, final IBinder binder) {
			audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
			audio.playerReady = true;

			audio.audioCacheService.switchCache("Audio63368_cache.dat");
		}

		public final void onServiceDisconnected(final ComponentName name) {
			audio.playerReady = false;
		}
	}
