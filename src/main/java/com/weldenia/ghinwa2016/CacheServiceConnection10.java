package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection {

	final Audio74604 activity;

	CacheServiceConnection10(Audio74604 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		activity.playerReady = true;
		// Points the cache service at this activity's own cache file as soon as it connects.
		activity.audioCacheService.switchCache("Audio74604_cache.dat");
		Audio74604.getListPosition();
	}
	
	public final void onServiceDisconnected(ComponentName name) {
		// Here playerReady follows the cache-service connection, not the player service.
		activity.playerReady = false;
		activity.clearCacheService();
		Audio74604.getListPosition();
	}
	
}
