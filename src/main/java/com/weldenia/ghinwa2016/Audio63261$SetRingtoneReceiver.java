package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver for broadcasts from the ringtone service.
 */
public class Audio63261$SetRingtoneReceiver extends BroadcastReceiver {
  final Audio63261 activity;

  public Audio63261$SetRingtoneReceiver(Audio63261 activity) {
    super();
    this.activity = activity;
  }


  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if ("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
      // Nothing to do here.
    } else if ("com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(action)) {
      // Nothing to do here.
    }
  }
}
