/*
 * Receives the binding callbacks for the audio cache service and hands the bound service to the
 * owning Audio92310 activity through its cacheService and cacheBound fields. On connect it also
 * points the service at the activity's cache file.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection20 implements ServiceConnection {

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; any other
        // binder throws ClassCastException here.
        AudioCacheService audiocacheservice = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheService = audiocacheservice;
        audio.cacheBound = true;
        // Runs on every connection, including a reconnect after onServiceDisconnected, so the
        // cache file is selected again each time.
        audio.cacheService.switchCache("Audio92310_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // cacheService stays set. The loss is recorded only by the bound flag.
        audio.cacheBound = false;
    }

    final Audio92310 audio;

    CacheServiceConnection20(Audio92310 audio1) {
        audio = audio1;
    }
}
