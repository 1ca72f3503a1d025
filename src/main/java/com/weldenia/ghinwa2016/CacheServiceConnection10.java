/*
 * Connects Audio74605 to the audio cache service. On connect it stores the service, sets
 * loadingTrack and switches to this activity's cache file. On disconnect it clears the flag and
 * calls clearCacheHelper.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection {

	final Audio74605 activity;

	CacheServiceConnection10(Audio74605 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		activity.loadingTrack = true;
		activity.cacheService.switchCache("Audio74605_cache.dat");
	}
	
	public final void onServiceDisconnected(ComponentName name) {
		// Here loadingTrack follows the cache-service connection, not the player service.
		activity.loadingTrack = false;
		Audio74605.clearCacheHelper(activity);
	}
	
}
