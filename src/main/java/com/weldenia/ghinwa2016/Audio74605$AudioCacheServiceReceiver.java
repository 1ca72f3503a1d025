/*
 * Receives the audio cache service's broadcasts; each one only calls the static
 * shouldUpdateCacheStatus check, which returns false and changes nothing.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74605$AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio74605 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
        	Audio74605.shouldUpdateCacheStatus();
        }
	}
