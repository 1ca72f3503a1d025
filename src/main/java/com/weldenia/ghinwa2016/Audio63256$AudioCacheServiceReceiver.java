/*
 * Broadcast receiver that keeps a field reference to the Audio63256 activity and reads it whenever
 * a broadcast arrives.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63256$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio63256 activity;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Audio63256 activity = this.activity;
  }
}
