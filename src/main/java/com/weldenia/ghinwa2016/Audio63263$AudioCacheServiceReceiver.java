/*
 * Broadcast receiver that keeps a field for the activity that spawned it; a broadcast it receives
 * changes no state.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63263$AudioCacheServiceReceiver extends BroadcastReceiver {

  /** The activity spawning this receiver. */
  Audio63263 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
