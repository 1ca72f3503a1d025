/*
 * Binds the cache service to the activity. On connect it stores the service, marks it bound and
 * switches it to this activity's cache file. On disconnect it clears the bound flag and the stored
 * binding.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Audio63247 activity;

    CacheServiceConnection2(Audio63247 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheBound = true;
        activity.cacheService.switchCache("Audio63247_cache.dat");

        Audio63247.getPlaylistFileName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
        Audio63247.clearCacheBinding(activity);

        Audio63247.getPlaylistFileName();
    }
}
