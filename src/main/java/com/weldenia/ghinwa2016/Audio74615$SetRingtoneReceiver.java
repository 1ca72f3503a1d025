/*
 * Receives the ringtone service's success and error broadcasts for the audio activity; both
 * actions are matched and neither changes anything.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74615$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio74615 activity;

	public Audio74615$SetRingtoneReceiver(Audio74615 activity) {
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
