package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Both ringtone results are received, but neither changes the activity. Failures reported here
 * produce no message.
 */
public class Audio63363$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio63363 activity;
	
	public Audio63363$SetRingtoneReceiver(Audio63363 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do once the ringtone is set
		} else if ("com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not reported here
		}
	}
}
