/*
 * Connects the Audio91937 screen to the cache service. On connect it takes the service from the
 * binder, sets cacheServiceBound and switches the service to Audio91937_cache.dat, a file separate
 * from the Audio92023_cache.dat used by CacheServiceConnection23. On disconnect only the flag is
 * cleared, and audioCacheService keeps its reference.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection19 implements ServiceConnection
{

    final Audio91937 activity;


    CacheServiceConnection19( Audio91937 activity )
    {
        super();
        this.activity = activity;
    }


    @Override
    public final void onServiceConnected( ComponentName arg0, IBinder service )
    {
        activity.audioCacheService = (AudioCacheService)( (ServiceBinder)service ).getService();
        activity.cacheServiceBound = true;

        // Open the activity-specific cache
        activity.audioCacheService.switchCache( "Audio91937_cache.dat" );
    }


    @Override
    public final void onServiceDisconnected( ComponentName arg0 )
    {
        activity.cacheServiceBound = false;

    }

}
