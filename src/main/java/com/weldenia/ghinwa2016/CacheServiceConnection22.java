/*
 * On connect, stores the bound cache service in the Audio85994 activity, sets cacheBound and
 * points the service at that screen's own cache file. On disconnect, only the flag is cleared.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22 implements ServiceConnection {
final Audio85994 activity;

public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
{
    activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
    activity.cacheBound = true;
    activity.cacheService.switchCache("Audio85994_cache.dat");
}

public final void onServiceDisconnected(ComponentName componentname)
{
    activity.cacheBound = false;
}

CacheServiceConnection22(Audio85994 audio85994)
{
    activity = audio85994;
    }
}
