/*
 * On dialog cancel, if loadTask is set, it is cancelled with cancel(true). The load task and
 * pending item are then cleared through Audio85994's static helpers, and dialog 3 is removed.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class CancelTaskListener8 implements android.content.DialogInterface.OnCancelListener {
    final Audio85994 activity;

    CancelTaskListener8(Audio85994 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
            Audio85994.clearLoadTask(activity);
            Audio85994.clearPendingItem(activity);
            activity.removeDialog(3);
        }
    }
}
