package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver for broadcasts from the audio cache service.
 */
public class Audio63261$AudioCacheServiceReceiver extends BroadcastReceiver {
  /**
   * Activity whose playlist this receiver would act on.
   */
  Audio63261 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
    Audio63261 audio = activity;
  }
}
