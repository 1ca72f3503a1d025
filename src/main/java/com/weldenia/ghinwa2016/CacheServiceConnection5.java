/*
 * Receives the cache service binding for the activity, storing the service, setting the bound flag
 * and switching the service to the activity's cache file as soon as it connects.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection
{
	final Audio63260 activity;

	CacheServiceConnection5( final Audio63260 activity )
	{
		this.activity = activity;
	}

	@Override
	public void onServiceConnected( final ComponentName name, final IBinder service )
	{
		activity.cacheService = (AudioCacheService)( (ServiceBinder)service ).getService();
		// Callers can test serviceBound rather than cacheService, since the service reference
		// survives a disconnect.
		activity.serviceBound = true;

		activity.cacheService.switchCache( "Audio63260_cache.dat" );
	}

	@Override
	public void onServiceDisconnected( final ComponentName name )
	{
		// Only the flag changes here; cacheService keeps its last value.
		activity.serviceBound = false;
	}
}
