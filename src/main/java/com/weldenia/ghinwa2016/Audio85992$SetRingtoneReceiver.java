/*
 * Receives the ringtone service's completion and error broadcasts for the audio list screen;
 * onReceive compares the action with both names but updates no state and shows nothing.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85992$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio85992 activity;

   public Audio85992$SetRingtoneReceiver(Audio85992 activity) {
		super();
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
