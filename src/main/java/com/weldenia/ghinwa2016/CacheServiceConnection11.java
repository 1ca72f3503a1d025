/*
 * Binding callbacks that hand the activity its cache service. On connect the service is stored,
 * ready is set and the activity's own cache file is selected. On disconnect ready is cleared and
 * the activity's disconnect handler runs.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements ServiceConnection {
    final Audio74608 audio;

    CacheServiceConnection11(Audio74608 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.ready = true;
        audio.cacheService.switchCache("Audio74608_cache.dat");
        Audio74608.getPlayMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        audio.ready = false;
        Audio74608.onCacheDisconnected(audio);
        Audio74608.getPlayMode();
    }
}
