/*
 * Broadcast receiver linked to the player activity by a package-visible field; onReceive only
 * copies that field into a local.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio92023$AudioCacheServiceReceiver extends BroadcastReceiver {

   Audio92023 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
      Audio92023 activity = this.activity;
   }

}
