/*
 * Listens for the success and error broadcasts of SetRingtoneService, the service that
 * setAsRingtone starts. Audio63360 registers the receiver in onStart and unregisters it in onStop.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63360$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio63360 activity;

	public Audio63360$SetRingtoneReceiver(Audio63360 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// no feedback is shown for either result
		if ("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(
				action)) {
		}
	}
}
