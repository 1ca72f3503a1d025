/*
 * Stores the bound cache service on the activity, marks it bound, and switches the service to the
 * cache named Audio63363_cache.dat. A disconnect only clears cacheServiceBound and keeps the
 * reference.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {


		final Audio63363 audio;

		CacheServiceConnection9(Audio63363 audio) {
			this.audio = audio;
		}

		public final void onServiceConnected(final ComponentName name, final IBinder binder) {
			audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
			audio.cacheServiceBound = true;

			audio.cacheService.switchCache("Audio63363_cache.dat");
		}

		public final void onServiceDisconnected(final ComponentName name) {
			audio.cacheServiceBound = false;
		}
	}
