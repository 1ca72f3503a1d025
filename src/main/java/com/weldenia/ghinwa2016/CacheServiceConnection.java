/*
 * On connect, stores the AudioCacheService from the binder, sets cacheBound and switches the
 * service to a fixed cache file; disconnect clears only cacheBound.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
        implements ServiceConnection
{
    final Audio63245 audio;

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder)
    {
        audio.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
        audio.cacheBound = true;
        // Every connect, reconnects included, switches to this same name, so each connection uses
        // one cache file.
        String cacheName = "Audio63245_cache.dat";
        AudioCacheService svc = audio.cacheService;
        svc.switchCache(cacheName);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        // Only the flag is reset; cacheService keeps its reference.
        audio.cacheBound = false;
    }

    CacheServiceConnection(Audio63245 audio)
    {
        this.audio = audio;
    }
}
