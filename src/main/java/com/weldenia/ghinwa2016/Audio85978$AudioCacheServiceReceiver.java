/*
 * Receives a broadcast and responds only by calling Audio85978.cacheFlag(), whose result is not
 * used; the activity field is only read.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85978$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio85978 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio85978 current = this.activity;
        Audio85978.cacheFlag();
    }
}
