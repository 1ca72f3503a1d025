/*
 * Broadcast receiver tied to the audio activity: onReceive copies the activity reference into a
 * local variable and does nothing further.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74609$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio74609 activity;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final Audio74609 currentActivity = activity;
	}
}
