/*
 * Handles the cache service binding for Audio85991: connecting stores the service from the binder,
 * sets the bound flag and switches it to this activity's cache file; disconnecting only clears the
 * flag and keeps the service reference.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnectionAlt implements ServiceConnection {

    final Audio85991 activity;

    CacheConnectionAlt(Audio85991 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.activity.cacheServiceBound = true;
        this.activity.cacheService.switchCache("Audio85991_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheServiceBound = false;
    }
}
