/*
 * Tracks the activity's binding to AudioCacheService. On connect it stores the service, sets
 * cacheBound and switches the service to this activity's own cache file. On disconnect it clears
 * cacheBound and resets the activity's cache state.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection {

    final Audio85982 activity;

    AltCacheServiceConnection(Audio85982 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheBound = true;

        activity.cacheService.switchCache("Audio85982_cache.dat");

        Audio85982.getSavedMode();
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
        Audio85982.resetCacheState(activity);

        Audio85982.getSavedMode();
    }
}
