/*
 * When the dialog is cancelled while Audio85990 has a trackInfoTask, the task is cancelled with
 * interruption, access$5300 and access$5000 run, and dialog 3 is removed.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class CancelStopDialogListener implements DialogInterface.OnCancelListener {
    final Audio85990 activity;

    CancelStopDialogListener(Audio85990 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if(this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            Audio85990.access$5300(this.activity);
            Audio85990.access$5000(this.activity);
            this.activity.removeDialog(3);
        }

    }
}
