/*
 * Binds an Audio63253 activity to the cache service. On connect it stores the service taken from
 * the binder, sets cacheBound and switches the service to that activity's own cache file. On
 * disconnect it only clears cacheBound.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Service connection for binding to AudioCacheService. */
final class CacheServiceConnection3 implements ServiceConnection {

    final Audio63253 activity;

    CacheServiceConnection3(Audio63253 activity) {
        this.activity = activity;
    }

    @Override public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheBound = true;
        // Switched only after the reference is stored, because the call goes through
        // activity.audioCacheService.
        activity.audioCacheService.switchCache("Audio63253_cache.dat");
    }

    /**
     * Clears only the bound flag; audioCacheService keeps its reference.
     */
    @Override public final void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
    }
}
