package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives results from SetRingtoneService, which setRingtone starts; onStart registers it for
 * both success and error broadcasts.
 */
public class Audio77429$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio77429 audioActivity;

    /**
     * Initializes the new object.
     */
    public Audio77429$SetRingtoneReceiver(Audio77429 activity)
    {
        audioActivity = activity;
    }

    /**
     * Receives a response from SetRingtoneService about a ringtone change.
     *
     * @param context context intent received in
     * @param intent event intent
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The action is compared with the two names registered in onStart.
        String statusText = intent.getAction();
        if ("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(statusText))
        {
        }
        else if ("com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(statusText))
        {
        }
    }
}
