/*
 * Broadcast receiver holding an Audio63245 reference in a package field; onReceive copies that
 * reference into a local and changes nothing.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63245$AudioCacheServiceReceiver extends BroadcastReceiver	{

	Audio63245 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio63245 activity = this.activity;
	}
}
