/*
 * Connects Audio85978 to AudioCacheService. On connect it stores the service, sets coldStart and
 * switches the service to the activity's own cache file. On disconnect it also clears the
 * activity's pending loader.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection15 implements ServiceConnection {

    final Audio85978 activity;

    CacheServiceConnection15(Audio85978 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.coldStart = true;

        activity.cacheService.switchCache("Audio85978_cache.dat");

    }

    /**
     * coldStart follows the binding: set on connect, cleared here.
     */
    public final void onServiceDisconnected(ComponentName name) {
        activity.coldStart = false;
        Audio85978.clearPendingLoader(activity);

    }
}
