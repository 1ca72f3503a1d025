/*
 * Binds the activity to the audio cache service. On connect it stores the service, marks the
 * binding live and switches the service to this activity's own cache file. On disconnect it only
 * clears the bound flag.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection3 implements ServiceConnection {
    final Audio74606 audio;

    AudioCacheConnection3(Audio74606 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.switchCache("Audio74606_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.cacheServiceBound = false;
    }
}
