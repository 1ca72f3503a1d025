/*
 * Binding callback that hands the bound cache service to the Audio63261 screen: on connect it
 * stores the service, sets bound and switches the service to that screen's cache file; on
 * disconnect it clears bound only.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Audio63261 audio;

    CacheServiceConnection6(Audio63261 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.audio.bound = true;
        // Each screen's connection passes its own file name here, so the records this screen reads
        // come from its own cache file.
        this.audio.cacheService.switchCache("Audio63261_cache.dat");
        Audio63261 audio63261 = this.audio;
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // The service reference stays set, so only bound tells whether the connection is live.
        this.audio.bound = false;
        Audio63261 audio63261 = this.audio;
    }
}
