package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class QueueLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio74611 audio;

    QueueLoadCancelListener(Audio74611 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no info task exists. Otherwise it cancels the task with interrupt,
        // then drops the task and the pending item and removes dialog 3.
        if (this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            this.audio.infoTask = null;
            this.audio.pendingTrackInfoItem = null;
            this.audio.removeDialog(3);
        }
    }
}
