/*
 * When the cache service binds, Audio63358 keeps the service, sets cacheServiceBound and selects
 * its own cache file. Disconnecting clears only the flag, and audioCacheService keeps its old
 * value.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
    final Audio63358 activity;

    CacheServiceConnection8(Audio63358 audio63358) {
        this.activity = audio63358;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheServiceBound = true;
        // The file is selected on each connect because Audio63360 selects a different file on the
        // same service type.
        this.activity.audioCacheService.switchCache("Audio63358_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        this.activity.cacheServiceBound = false;
    }
}
