package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the RINGTONE_SET and ERROR broadcasts from SetRingtoneService. Audio74606.onStart
 * registers it and onStop unregisters it.
 */
public class SetRingtoneReceiver extends BroadcastReceiver {

    final Audio74606 audio;

    /**
     * Creates a new instance of the {@code BroadcastReceiver} subclass.
     *
     * @param audio A reference to the activity to update
     */
    public SetRingtoneReceiver(Audio74606 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(action);
        }
    }
}
