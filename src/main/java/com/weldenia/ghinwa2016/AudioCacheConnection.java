/*
 * Binds an Audio63251 activity to the cache service. On connect it stores the service taken from
 * the binder, marks it bound and points it at that activity's own cache file. On disconnect it
 * only drops the bound flag.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Service connection for binding to AudioCacheService. */
final class AudioCacheConnection implements ServiceConnection {

    final Audio63251 activity;

    AudioCacheConnection(Audio63251 activity) {
        this.activity = activity;
    }

    @Override public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        // The cache file is chosen only after the reference is stored, because this call goes
        // through activity.audioCacheService.
        activity.audioCacheService.switchCache("Audio63251_cache.dat");
    }

    /**
     * Clears only the bound flag; audioCacheService keeps its reference.
     */
    @Override public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
