package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63360$AudioCacheServiceReceiver extends BroadcastReceiver
{

	/**
	 * This field is never assigned in this class, and onReceive does not read it.
	 */
	Audio63360 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// cache broadcasts need no update of the screen
	}

}
