/*
 * On connect, stores the bound cache service in the activity, marks it connected and switches it
 * to the Audio63353_cache.dat cache. On disconnect, only the connected flag is cleared, and
 * cacheService keeps its last reference.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio63353CacheConnection implements ServiceConnection {
    final Audio63353 activity;

    Audio63353CacheConnection(Audio63353 audio63353) {
        this.activity = audio63353;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.activity.cacheServiceConnected = true;
        this.activity.cacheService.switchCache("Audio63353_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.cacheServiceConnected = false;
    }
}
