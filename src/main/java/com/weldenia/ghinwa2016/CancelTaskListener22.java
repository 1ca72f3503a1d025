/*
 * On dialog cancel, if infoTask is set, it is cancelled with cancel(true). Then infoTask and
 * pendingTrackItem are cleared and dialog 3 is removed. Otherwise nothing happens.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class CancelTaskListener22 implements android.content.DialogInterface.OnCancelListener {
    final Audio63254 activity;

    CancelTaskListener22(Audio63254 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.pendingTrackItem = null;
            activity.removeDialog(3);
        }
    }
}
