package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts, holding the activity it reports to.
 */
public class Audio74611$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio74611 activity;

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// Cache service broadcasts need no handling here.
	}
	
}
