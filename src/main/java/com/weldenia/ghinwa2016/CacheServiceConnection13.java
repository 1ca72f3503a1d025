/*
 * Binds Audio77429 to the audio cache service. On connect it stores the service, sets cacheBound
 * and switches the service to the activity's own cache file. On disconnect it clears cacheBound
 * and drops playlistLoader, while the cacheService reference itself is kept.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13
        implements ServiceConnection {
    final Audio77429 playerActivity;

    CacheServiceConnection13(Audio77429 activity) {
        this.playerActivity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        this.playerActivity.cacheService = (AudioCacheService) binder.getService();
        this.playerActivity.cacheBound = true;
        this.playerActivity.cacheService.switchCache("Audio77429_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.playerActivity.cacheBound = false;
        this.playerActivity.playlistLoader = null;
    }
}
