/*
 * Registered by the activity in onStart for the ringtone-set and ringtone-error broadcasts;
 * onReceive reads the action and leaves the screen as it is.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63368$SetRingtoneReceiver extends BroadcastReceiver
{
  final Audio63368 activity;

  public Audio63368$SetRingtoneReceiver(Audio63368 activity)
  {
    super();
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (!"com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action))
    {
      "com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(action);
    }
  }
}
