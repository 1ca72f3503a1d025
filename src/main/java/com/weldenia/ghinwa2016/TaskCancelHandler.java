/*
 * When its dialog is cancelled and a track info task exists, cancels that task with interruption
 * allowed. It then clears the stored item and task through Audio74615 and removes dialog 3. With
 * no task, nothing happens.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class TaskCancelHandler
        implements DialogInterface.OnCancelListener {
    final Audio74615 playerActivity;

    TaskCancelHandler(Audio74615 activity) {
        this.playerActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.playerActivity.trackInfoTask != null) {
            this.playerActivity.trackInfoTask.cancel(true);
            Audio74615.clearTrackInfoItem(this.playerActivity);
            Audio74615.clearTrackInfoTask(this.playerActivity);
            this.playerActivity.removeDialog(3);
        }
    }
}
