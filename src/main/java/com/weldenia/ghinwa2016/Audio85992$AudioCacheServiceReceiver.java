/*
 * Broadcast receiver tied to the audio list screen; onReceive copies its activity field into a
 * local and changes no other state.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85992$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio85992 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio85992 myActivity = activity;
    }

}
