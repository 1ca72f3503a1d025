/*
 * When the dialog is cancelled, a pending track-info task is cancelled with interruption, the
 * views are reset, the task reference is dropped and dialog 3 is removed. With no task pending,
 * nothing happens.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio63247 activity;

    TaskCancelListener(Audio63247 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Audio63247.refreshTrackInfoViews(activity);
            Audio63247.clearTrackInfoTask(activity);
            activity.removeDialog(3);
        }
    }
}
