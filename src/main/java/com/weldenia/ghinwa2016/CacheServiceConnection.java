package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
        implements ServiceConnection
{
    final Audio63245 audio;

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder)
    {
        // Relies on the same binder cast as AudioServiceConnection.
        audio.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
        audio.cacheBound = true;
        String cacheName = "Audio63245_cache.dat";
        AudioCacheService svc = audio.cacheService;
        // Every bind selects the same fixed cache file name.
        svc.switchCache(cacheName);
        Audio63245.getSelectedIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        // The flag and the cache state are reset, but cacheService keeps its reference.
        audio.cacheBound = false;
        Audio63245.clearCacheState(audio);
        Audio63245.getSelectedIndex();
    }

    CacheServiceConnection(Audio63245 audio)
    {
        this.audio = audio;
    }
}
