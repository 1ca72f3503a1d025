/*
 * Cancelling the attached dialog while a track-info task exists cancels that task, clears the task
 * and item through Audio63251 helpers, and removes dialog 3. With no task, nothing happens.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class LoadCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio63251 activity;

    LoadCancelListener2(Audio63251 activity) {
        this.activity = activity;
    }

    @Override public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Audio63251.clearTrackInfoTask(activity);
            Audio63251.clearTrackInfoItem(activity);
            activity.removeDialog(3);
        }
    }
}
