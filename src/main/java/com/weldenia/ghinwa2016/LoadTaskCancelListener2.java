package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class LoadTaskCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio63263 audio;

    LoadTaskCancelListener2(Audio63263 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no task there is nothing to undo; otherwise the task is cancelled and its state and
        // dialog 3 are cleared.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
            audio.trackInfoItem = null;
            audio.removeDialog(3);
        }
    }
}
