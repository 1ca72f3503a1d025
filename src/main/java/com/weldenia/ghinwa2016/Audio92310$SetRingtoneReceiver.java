/*
 * Listens for the ringtone service's success and error broadcasts while the activity is started.
 * Both actions are matched, but neither branch changes the activity or the user interface.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio92310$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * The activity passed in at registration in onStart; the shown handlers never read it.
     */
    final Audio92310 activity;

    public Audio92310$SetRingtoneReceiver(Audio92310 audio92310) {
        super();
        activity = audio92310;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // nothing to do once the ringtone is set
        } else if ("com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(action)) {
            // errors are not reported here
        }
    }
}
