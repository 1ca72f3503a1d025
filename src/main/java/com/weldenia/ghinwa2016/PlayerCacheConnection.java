/*
 * Binds Audio74607 to the audio cache service. On connect it stores the service, marks it bound
 * and switches to that activity's own cache file. On disconnect it clears the flag and calls
 * clearCacheBinding. Both callbacks also call the static getServiceKey.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerCacheConnection implements ServiceConnection {
    final Audio74607 audio;

    PlayerCacheConnection(Audio74607 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // Like other binder casts here, this throws if the binder is not a ServiceBinder.
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.switchCache("Audio74607_cache.dat");
        Audio74607.getServiceKey();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.cacheServiceBound = false;
        audio.clearCacheBinding();
        Audio74607.getServiceKey();
    }
}
