/*
 * Receives audio cache broadcasts for the activity, but onReceive only calls a static method that
 * returns false, so nothing changes.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63358$AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio63358 owner;

   public void onReceive(Context context, Intent intent) {
      Audio63358.isAudioCacheEnabled();
   }
}
