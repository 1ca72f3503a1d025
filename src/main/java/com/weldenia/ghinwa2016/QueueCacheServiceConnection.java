/*
 * On connect, stores the cache service from the binder, sets cacheServiceBound and switches the
 * service to this activity's own cache file; on disconnect only the flag is cleared.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class QueueCacheServiceConnection implements ServiceConnection {
    final Audio74611 audio;

    QueueCacheServiceConnection(Audio74611 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder returning an AudioCacheService, or the casts throw
        // ClassCastException.
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheServiceBound = true;
        this.audio.cacheService.switchCache("Audio74611_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag drops. cacheService is not cleared here.
        this.audio.cacheServiceBound = false;
    }
}
