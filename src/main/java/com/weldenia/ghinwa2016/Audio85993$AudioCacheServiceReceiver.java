/*
 * A broadcast receiver holding the audio activity; its receive callback takes no action on any
 * intent.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85993$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio85993 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
