package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

/**
 * Cancels the pending track-info task and removes dialog 3.
 */
final class TaskCancelListener2 implements DialogInterface.OnCancelListener {

    final Audio85991 audio;

    TaskCancelListener2(Audio85991 activity) {
        super();
        this.audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no pending task the cancel does nothing.
        if (audio.pendingTrackInfoTask != null) {
            audio.pendingTrackInfoTask.cancel(true);

            Audio85991.access$5300(audio);

            Audio85991.access$5000(audio);

            audio.removeDialog(3);
        }
    }
}
