package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection18 implements ServiceConnection {
    final Audio85995 activity;

    CacheServiceConnection18(Audio85995 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder server) {
        // The same binder cast rule applies. Right after binding, the cache is switched to this
        // activity's own file.
        activity.cacheService = (AudioCacheService)((ServiceBinder)server).a();
        activity.cacheServiceBound = true;
        activity.cacheService.switchCache("Audio85995_cache.dat");
        Audio85995.getPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // On disconnect the flag drops and the cache state is cleared. cacheService itself is not
        // set to null.
        activity.cacheServiceBound = false;
        activity.clearCacheState();
        Audio85995.getPlaybackMode();
    }
}
