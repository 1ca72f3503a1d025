/*
 * Binding callbacks that store the cache service on the activity, mark it ready and switch to that
 * activity's cache file on connect.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionTwo implements ServiceConnection
{
	final Audio74609 audio;

	CacheServiceConnectionTwo(Audio74609 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		// The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
		// throw ClassCastException.
		audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.ready = true;
		audio.cacheService.switchCache("Audio74609_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0)
	{
		// Only ready is cleared; cacheService keeps its last reference.
		audio.ready = false;
	}

}
