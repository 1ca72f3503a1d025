/*
 * Cancelling the dialog stops Audio63358's metadata task with interruption, clears the task and
 * the pending track info, and removes dialog 3 so its next showing is built anew. With no task
 * running, nothing happens.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class LoadDialogCancelHandler implements DialogInterface.OnCancelListener {
    final Audio63358 activity;

    LoadDialogCancelHandler(Audio63358 audio63358) {
        this.activity = audio63358;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.metadataTask != null) {
            this.activity.metadataTask.cancel(true);
            Audio63358.clearMetadataTask(this.activity);
            Audio63358.clearPendingTrackInfo(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
