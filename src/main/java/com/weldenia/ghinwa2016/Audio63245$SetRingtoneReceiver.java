/*
 * Receives the SetRingtoneService result broadcasts that Audio63245 registers for in onStart; it
 * tells the RINGTONE_SET and ERROR actions apart but changes no activity or UI state for either.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63245$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio63245 activity;

	public Audio63245$SetRingtoneReceiver(Audio63245 mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
