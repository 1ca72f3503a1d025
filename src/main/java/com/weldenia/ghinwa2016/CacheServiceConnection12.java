package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12
        implements ServiceConnection {

    final Audio63256 activity;

    CacheServiceConnection12(Audio63256 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cache is switched to a file whose name carries this activity's class name, so it
        // stays apart from other screens' caches.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheServiceBound = true;
        activity.cacheService.switchCache("Audio63256_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; cacheService is not set to null here.
        activity.cacheServiceBound = false;
    }
}
