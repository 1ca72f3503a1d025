/*
 * When the dialog this listener is set on is cancelled, cancels any pending track info task with
 * interruption, clears the task and pendingTrackItem, and removes dialog 3. With no task it does
 * nothing.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class TaskCancelListenerSecond implements DialogInterface.OnCancelListener {

    final Audio85992 audio;

    TaskCancelListenerSecond(Audio85992 activity) {
        super();
        this.audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.pendingTrackInfoTask != null) {
            audio.pendingTrackInfoTask.cancel(true);

            audio.pendingTrackInfoTask = null;

            audio.pendingTrackItem = null;

            audio.removeDialog(3);
        }
    }
}
