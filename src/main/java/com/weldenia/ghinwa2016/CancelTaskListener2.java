/*
 * When dialog 3 is cancelled, stops any running metadata task, clears the pending item and removes
 * the dialog.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Audio63261 audio;

    CancelTaskListener2(Audio63261 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no task running, cancelling does nothing, not even removing dialog 3.
        if (this.audio.metadataTask != null) {
            // cancel(true) allows the worker thread to be interrupted.
            this.audio.metadataTask.cancel(true);
            this.audio.metadataTask = null;
            this.audio.pendingItem = null;
            this.audio.removeDialog(3);
        }
    }
}
