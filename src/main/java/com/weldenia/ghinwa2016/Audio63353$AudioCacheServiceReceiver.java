/*
 * Broadcast receiver type that keeps a field for the audio activity; its onReceive takes no action
 * on the intents it gets.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63353$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio63353 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
