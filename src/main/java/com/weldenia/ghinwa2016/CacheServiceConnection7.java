/*
 * Links the cache service to an Audio63264 screen. On connect it stores the service, sets
 * serviceReady and points the service at that screen's own cache file. On disconnect it clears
 * serviceReady and lets Audio63264 clear its cache state.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    final Audio63264 audio;

    CacheServiceConnection7(Audio63264 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.audio.serviceReady = true;
        this.audio.audioCacheService.switchCache("Audio63264_cache.dat");
        Audio63264.getPlayMode();
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.audio.serviceReady = false;
        Audio63264.clearCacheState(this.audio);
        Audio63264.getPlayMode();
    }
}
