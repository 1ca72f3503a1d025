/*
 * When the dialog is cancelled and Audio85982 holds a trackInfoTask, the task is cancelled with
 * interruption, access$5300 and access$5000 run, and dialog 3 is removed.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class CancelStopListener implements DialogInterface.OnCancelListener {
    final Audio85982 activity;

    CancelStopListener(Audio85982 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if(this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            Audio85982.access$5300(this.activity);
            Audio85982.access$5000(this.activity);
            this.activity.removeDialog(3);
        }

    }
}
