/*
 * When the cache service binds, Audio63360 keeps the service, sets cacheBound and points the
 * service at its own cache file. Disconnecting clears only the flag, not the reference.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
    final Audio63360 activity;

    CacheConnection(Audio63360 audio63360) {
        this.activity = audio63360;
    }

    @Override
    public final void onServiceConnected(ComponentName cls, IBinder binder) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.cacheBound = true;
        // The file is switched on every connect, so after binding the service works on this
        // activity's file; Audio63358 switches the same kind of service to a different file.
        this.activity.cacheService.switchCache("Audio63360_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        this.activity.cacheBound = false;
    }
}
