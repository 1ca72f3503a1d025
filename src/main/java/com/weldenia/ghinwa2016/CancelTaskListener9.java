/*
 * Cancels a pending track-info lookup when its progress dialog is cancelled. It clears infoTask
 * and pendingItem on the Audio92023 activity and removes dialog 3, and does nothing when no lookup
 * is running.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class CancelTaskListener9 implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            audio.infoTask = null;
            audio.pendingItem = null;
            audio.removeDialog(3);
        }
    }

    final Audio92023 audio;

    CancelTaskListener9(Audio92023 audio1) {
        audio = audio1;
    }
}
