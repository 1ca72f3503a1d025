package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12
        implements ServiceConnection {

    final Audio74614 activity;

    CacheServiceConnection12(Audio74614 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cache is loaded from a file whose name carries this activity's class name, so it
        // stays apart from other screens' caches.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.bound = true;
        activity.cacheService.loadCache("Audio74614_cache.dat");
        Audio74614 owner = activity;
        Audio74614.access$4800();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; cacheService is not set to null here.
        activity.bound = false;
        Audio74614.access$7800(activity);
        Audio74614 owner = activity;
        Audio74614.access$4800();
    }
}
