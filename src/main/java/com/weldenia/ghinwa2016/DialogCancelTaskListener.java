/*
 * When the dialog is cancelled, this cancels any running track-info task with true, clears pending
 * and shown track info, and removes dialog 3. With no task, the cancel does nothing.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio74608 audio;

    DialogCancelTaskListener(Audio74608 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            Audio74608.clearPendingTrackInfo(audio);
            Audio74608.resetTrackInfo(audio);
            audio.removeDialog(3);
        }
    }
}
