/*
 * Cancelling the dialog interrupts Audio63353's track info task, nulls the task and the pending
 * item, and removes dialog 3 so that showDialog(3) creates it again. Without a task the cancel is
 * ignored.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class LoadDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio63353 activity;

    LoadDialogCancelListener(Audio63353 audio63353) {
        this.activity = audio63353;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            this.activity.trackInfoTask = null;
            this.activity.pendingTrackItem = null;
            this.activity.removeDialog(3);
        }
    }
}
