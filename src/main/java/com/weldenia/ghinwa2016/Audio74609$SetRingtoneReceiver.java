/*
 * Listens for the outcome of SetRingtoneService requests sent by the audio activity. onReceive
 * tells the RINGTONE_SET and ERROR actions apart, but neither branch changes anything and the
 * stored activity is not read.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74609$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio74609 activity;

	public Audio74609$SetRingtoneReceiver(Audio74609 activity) {
		super();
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
