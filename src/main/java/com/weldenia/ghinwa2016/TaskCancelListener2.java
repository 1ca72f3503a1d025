/*
 * When the dialog this listener is set on is cancelled, cancels any running track info task with
 * interruption, clears the task and its pending item, and removes dialog 3. With no task it does
 * nothing.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener {

    final Audio85991 audio;

    TaskCancelListener2(Audio85991 activity) {
        super();
        this.audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);

            audio.trackInfoTask = null;

            audio.pendingItem = null;

            audio.removeDialog(3);
        }
    }
}
