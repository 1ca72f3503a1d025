/*
 * Binds the owner to the cache service. On connect it stores the service, marks it bound and
 * switches it to the Audio63259_cache.dat cache file; on disconnect it clears the bound flag and
 * passes the loss to handleCacheDisconnect.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection
{
    final Audio63259 auditory;

    CacheServiceConnection4(Audio63259 audio)
    {
        auditory = audio;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        auditory.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        auditory.cacheServiceBound = true;
        auditory.cacheService.switchCache("Audio63259_cache.dat");
        Audio63259.getPlaybackRequest();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        auditory.cacheServiceBound = false;
        Audio63259.handleCacheDisconnect(auditory);
        Audio63259.getPlaybackRequest();
    }
}
