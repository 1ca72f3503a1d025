/*
 * On connect, stores the bound cache service in the Audio85993 activity, sets playerConnected and
 * points the service at that screen's own cache file. On disconnect, only the flag is cleared.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection17 implements ServiceConnection {
final Audio85993 activity;

public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
{
    activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
    activity.playerConnected = true;
    activity.audioCacheService.switchCache("Audio85993_cache.dat");
}

public final void onServiceDisconnected(ComponentName componentname)
{
    activity.playerConnected = false;
}

CacheServiceConnection17(Audio85993 audio85993)
{
    activity = audio85993;
    }
}
