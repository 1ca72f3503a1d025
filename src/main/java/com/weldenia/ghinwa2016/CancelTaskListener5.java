/*
 * When the dialog is cancelled and the activity has a downloadTask, it calls cancel(true) on that
 * task, then two static helpers on the activity, and removes dialog id 3. With no task it does
 * nothing.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class CancelTaskListener5
        implements DialogInterface.OnCancelListener {

    final Audio74614 activity;

    CancelTaskListener5(Audio74614 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.downloadTask != null) {
            activity.downloadTask.cancel(true);
            Audio74614.access$5300(activity);
            Audio74614.access$5000(activity);
            activity.removeDialog(3);
        }
    }
}
