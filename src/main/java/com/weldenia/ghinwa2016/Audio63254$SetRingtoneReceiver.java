/*
 * Receiver the activity registers in onStart for the ringtone service's RINGTONE_SET and ERROR
 * actions. It holds the activity, but both action branches are empty, so neither broadcast changes
 * the screen.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63254$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio63254 activity;

    public Audio63254$SetRingtoneReceiver(Audio63254 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
