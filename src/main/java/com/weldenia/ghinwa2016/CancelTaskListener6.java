/*
 * On dialog cancel, interrupts a running infoTask with cancel(true), clears the task and the
 * pending item, and closes dialog 3. With no task, cancelling does nothing.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class CancelTaskListener6 implements DialogInterface.OnCancelListener {

    final Audio85978 activity;

    CancelTaskListener6(Audio85978 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            Audio85978.clearInfoTask(activity);
            Audio85978.clearPendingItem(activity);
            activity.removeDialog(3);
        }
    }
}
