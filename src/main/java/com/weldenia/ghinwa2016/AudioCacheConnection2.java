/*
 * On connect, stores the bound cache service in an Audio63351 activity, sets serviceBound and
 * switches the service to the Audio63351_cache.dat cache. On disconnect, it clears serviceBound
 * and calls releaseCacheService. Both callbacks end by calling the static getCurrentIndex, whose
 * result is discarded.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection2 implements ServiceConnection {
    final Audio63351 activity;

    AudioCacheConnection2(Audio63351 audio63351) {
        this.activity = audio63351;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.activity.serviceBound = true;
        this.activity.cacheService.switchCache("Audio63351_cache.dat");
        Audio63351 audio63351 = this.activity;
        Audio63351.getCurrentIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.serviceBound = false;
        Audio63351.releaseCacheService(this.activity);
        Audio63351 audio63351 = this.activity;
        Audio63351.getCurrentIndex();
    }
}
