/*
 * Broadcast receiver that the audio screen registers for the ringtone service's result actions,
 * holding the screen it was created for.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio91937$SetRingtoneReceiver extends BroadcastReceiver
{

    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if(!"com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(s))
        {
            "com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(s);
        }
    }

    /**
     * This is the owning screen, assigned once in the constructor.
     */
    final Audio91937 activity;

    public Audio91937$SetRingtoneReceiver(Audio91937 audio91937)
    {
        super();
        activity = audio91937;
    }
}
