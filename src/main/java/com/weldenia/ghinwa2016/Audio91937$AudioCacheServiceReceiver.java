package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds a reference to the screen but takes no action on any broadcast.
 */
public class Audio91937$AudioCacheServiceReceiver extends BroadcastReceiver
{

    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts are ignored by this screen.
    }

    Audio91937 activity;
}
