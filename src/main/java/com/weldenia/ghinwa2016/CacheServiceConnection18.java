/*
 * Connects Audio63254 to its AudioCacheService. On connect it stores the service from the binder,
 * sets cacheServiceBound and points the service at the cache file Audio63254_cache.dat.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection18 implements ServiceConnection {
    final Audio63254 activity;

    CacheServiceConnection18(Audio63254 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder server) {
        // Both casts throw ClassCastException unless the binder is a ServiceBinder holding an
        // AudioCacheService.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)server).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.switchCache("Audio63254_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // On disconnect only the flag drops. audioCacheService itself is not set to null.
        activity.cacheServiceBound = false;
    }
}
