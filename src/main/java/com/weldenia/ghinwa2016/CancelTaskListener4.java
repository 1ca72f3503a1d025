/*
 * When the progress dialog is cancelled, this cancels a running track info load, clears the task
 * and the pending item, and removes dialog 3.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class CancelTaskListener4 implements android.content.DialogInterface.OnCancelListener {
    final Audio74606 audio;

    CancelTaskListener4(Audio74606 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // When no load is running, this does nothing.
        if (audio.infoLoadTask != null) {
            audio.infoLoadTask.cancel(true);
            audio.infoLoadTask = null;
            audio.trackInfoItem = null;
            audio.removeDialog(3);
        }
    }
}
