/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Audio74605; onReceive only
 * compares the action against those two names and changes neither the activity nor any view.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74605$SetRingtoneReceiver extends BroadcastReceiver {
        final Audio74605 activity;

        public Audio74605$SetRingtoneReceiver(Audio74605 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
            if (!"com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(action);
            }
        }
	}
