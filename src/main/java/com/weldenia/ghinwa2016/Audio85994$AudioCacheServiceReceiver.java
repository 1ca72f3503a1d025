package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives broadcasts from the audio cache service. */
public class Audio85994$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio85994 activity;
	
	/** Respond to intent broadcasts. */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts change nothing here; the call below always returns false.
		Audio85994.shouldReportCacheChange();
	}
}
