/*
 * Listens for the ringtone service's success and error broadcasts for the activity. Both actions
 * are recognised, but neither branch changes any state or shows anything, so the user gets no
 * feedback here.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63358$SetRingtoneReceiver extends BroadcastReceiver {
   final Audio63358 owner;
   public Audio63358$SetRingtoneReceiver(Audio63358 owner) {
      super();
      this.owner = owner;
   }

   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
         ;
      } else if("com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(action)) {
         ;
      }
   }
}
