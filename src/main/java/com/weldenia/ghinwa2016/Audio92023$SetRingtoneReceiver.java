/*
 * Broadcast receiver that the activity registers in onStart for the ringtone service's
 * RINGTONE_SET and ERROR actions; onReceive tells the two actions apart but changes nothing for
 * either.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio92023$SetRingtoneReceiver extends BroadcastReceiver {
   final Audio92023 activity;
   public Audio92023$SetRingtoneReceiver(Audio92023 activity) {
      this.activity = activity;
   }
   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
      }
      else if ("com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(action)) {
      }
   }
}
