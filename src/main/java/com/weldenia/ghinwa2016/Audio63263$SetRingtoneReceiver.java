/*
 * Broadcast receiver that Audio63263 registers in onStart for the ringtone service's RINGTONE_SET
 * and ERROR actions and unregisters in onStop. It keeps the spawning activity in a final field set
 * by its constructor.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63263$SetRingtoneReceiver extends BroadcastReceiver {

  /** The activity spawning this receiver. */
  final Audio63263 activity;

  public Audio63263$SetRingtoneReceiver(Audio63263 activity) {
      this.activity = activity;
  }

  /** Receives results from SetRingtoneService. */
  @Override
  public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!"com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
          "com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(action);
      }
  }
}
