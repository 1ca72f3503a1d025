/*
 * Binds Audio85992 to the cache service. On connect it stores the service, marks it bound and
 * switches the service to the cache file named for this activity. On disconnect it clears the
 * bound flag and nothing else.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection16 implements ServiceConnection {

    final Audio85992 audio;

    CacheServiceConnection16(Audio85992 activity) {
        super();
        this.audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        audio.audioCacheService = (AudioCacheService) binder.getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.switchCache("Audio85992_cache.dat");

        Audio85992 localAudio85992 = audio;
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        audio.cacheServiceBound = false;
        Audio85992 localAudio85992 = audio;
    }
}
