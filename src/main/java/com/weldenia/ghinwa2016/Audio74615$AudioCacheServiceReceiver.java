/*
 * Broadcast receiver that only reads its activity reference and queries the cache trace switch, so
 * it changes no state.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74615$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio74615 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio74615 activity = this.activity;
		Audio74615.isCacheTraceEnabled();
	}
}
