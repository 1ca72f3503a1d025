/*
 * Binds Audio74615 to the audio cache service. On connect it stores the service, marks it bound
 * and switches the cache to a file named for that activity. On disconnect it clears the bound flag
 * and calls clearExpandTask.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt
        implements ServiceConnection {

    final Audio74615 activity;

    CacheServiceConnectionAlt(Audio74615 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.isCacheBound = true;
        activity.cacheService.switchCache("Audio74615_cache.dat");
        Audio74615 owner = activity;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.isCacheBound = false;
        Audio74615.clearExpandTask(activity);
        Audio74615 owner = activity;
    }
}
