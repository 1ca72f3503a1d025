/*
 * On dialog cancel, interrupts the Audio63253 screen's pending track-info task, clears the task
 * and pendingItem, and removes dialog 3. When no task is pending, nothing happens.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class PlayerLoadTaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio63253 audio;

    PlayerLoadTaskCancelListener(Audio63253 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
            audio.pendingItem = null;
            audio.removeDialog(3);
        }
    }
}
