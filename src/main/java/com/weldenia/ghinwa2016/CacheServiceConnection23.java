/*
 * Connects the Audio92023 screen to the cache service. On connect it takes the service from the
 * binder, sets cacheServiceBound and switches the service to Audio92023_cache.dat, a file separate
 * from the Audio91937_cache.dat used by CacheServiceConnection19. On disconnect only the flag is
 * cleared, and cacheService keeps its reference.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection23 implements ServiceConnection
{

    final Audio92023 activity;


    CacheServiceConnection23( Audio92023 activity )
    {
        super();
        this.activity = activity;
    }


    @Override
    public final void onServiceConnected( ComponentName arg0, IBinder service )
    {
        activity.cacheService = (AudioCacheService)( (ServiceBinder)service ).getService();
        activity.cacheServiceBound = true;

        // Open the activity-specific cache
        activity.cacheService.switchCache( "Audio92023_cache.dat" );
    }


    @Override
    public final void onServiceDisconnected( ComponentName arg0 )
    {
        activity.cacheServiceBound = false;

    }

}
