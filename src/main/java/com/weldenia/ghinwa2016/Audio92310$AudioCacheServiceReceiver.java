/*
 * Declares a broadcast receiver that holds an activity reference; its onReceive ignores every
 * broadcast it is given.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio92310$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio92310 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
