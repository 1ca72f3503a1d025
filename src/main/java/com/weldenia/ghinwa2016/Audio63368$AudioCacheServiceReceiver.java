package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onStart registers the other three receivers but not this one.
 */
public class Audio63368$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio63368 activity;

  public Audio63368$AudioCacheServiceReceiver()
  {
  }

  public void onReceive(Context context, Intent intent)
  {
    // Cache broadcasts need no handling in this screen.
  }
}
