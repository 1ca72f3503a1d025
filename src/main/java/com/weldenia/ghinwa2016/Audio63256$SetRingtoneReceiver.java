/*
 * Broadcast receiver that the activity registers for the ringtone service's RINGTONE_SET and ERROR
 * actions; onReceive only tests which of the two arrived.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63256$SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Audio63256 activity;

  public Audio63256$SetRingtoneReceiver(Audio63256 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();

    if ("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action))
    { }
    else if ("com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(action))
    { }
  }
}
