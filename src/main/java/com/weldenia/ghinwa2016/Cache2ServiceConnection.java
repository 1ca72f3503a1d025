/*
 * Binding callback for the cache service on the Audio63263 screen: on connect it stores the
 * service, marks it ready and points it at this screen's own cache file; on disconnect it only
 * clears the ready flag.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Cache2ServiceConnection implements ServiceConnection {
    final Audio63263 audio;

    Cache2ServiceConnection(Audio63263 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.audio.serviceReady = true;
        this.audio.audioCacheService.switchCache("Audio63263_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // The service field is left set, so only serviceReady shows the lost connection.
        this.audio.serviceReady = false;
        Audio63263 audio63263 = this.audio;
    }
}
