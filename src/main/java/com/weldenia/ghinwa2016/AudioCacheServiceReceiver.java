/*
 * Declares a broadcast receiver holding a package-visible Audio74606 reference named audio, which
 * onReceive reads.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {

        Audio74606 audio;

        @Override
        public void onReceive(Context context, Intent intent) {
            Audio74606 activity = this.audio;
        }

}
