/*
 * Broadcast receiver that holds an activity reference; its onReceive only copies that reference
 * into a local variable.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63254$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio63254 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio63254 source = activity;
    }
}
