/*
 * A BroadcastReceiver that holds a reference to an Audio63251 activity; its onReceive changes no
 * state and starts no work.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63251$AudioCacheServiceReceiver
        extends BroadcastReceiver {

    Audio63251 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Audio cache broadcasts need no handling here
        Audio63251 host = activity;
    }
}
