package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Responds to messages from the audio cache service.
 */
public class Audio77429$AudioCacheServiceReceiver extends BroadcastReceiver
{

    /** Activity to update */
    Audio77429 audioActivity;

    /**
     * Receives a broadcast from the audio cache service.
     *
     * @param context context
     * @param intent intent
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // This class never assigns audioActivity, so any use must handle null.
        Audio77429 activity = audioActivity;
    }
}
