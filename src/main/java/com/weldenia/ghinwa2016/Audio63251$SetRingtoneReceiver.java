/*
 * BroadcastReceiver that Audio63251.onStart creates and registers for the ringtone-set and
 * ringtone-error actions and onStop unregisters; onReceive reads the action but changes no
 * activity or view state.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63251$SetRingtoneReceiver
        extends BroadcastReceiver {

    final Audio63251 activity;

    public Audio63251$SetRingtoneReceiver(Audio63251 value) {
        activity = value;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        String action;

        action = intent.getAction();

        // Both broadcasts are received but need no handling here
        if (!"com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(action);
        }
    }
}
