/*
 * Receives the ringtone service's success and error broadcasts for the audio activity, which
 * registers it in onStart and unregisters it in onStop; onReceive only tells the two actions
 * apart.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63353$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio63353 activity;

    public Audio63353$SetRingtoneReceiver(Audio63353 audioActivity) {
        super();

        activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
