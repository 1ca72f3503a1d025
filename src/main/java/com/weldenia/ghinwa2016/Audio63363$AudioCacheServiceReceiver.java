/*
 * Declares a field for the Audio63363 activity and takes no action on any broadcast it receives.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63363$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio63363 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here
	}
}
