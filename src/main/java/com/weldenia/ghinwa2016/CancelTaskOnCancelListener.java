/*
 * Cancels the activity's pending task when the dialog is cancelled, interrupting it if running,
 * then clears the task and its item and removes dialog 3.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

/**
 * OnCancelListener to cancel pending async task.
 */
final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio77429 audio;
    
    /**
     * Constructor.
     * @param activity Audio activity instance
     */
    CancelTaskOnCancelListener(Audio77429 activity) {
        audio = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no pending task, cancelling changes nothing, and dialog 3 is left in place as well.
        if (audio.pendingTask != null) {
            audio.pendingTask.cancel(true);
            audio.pendingTask = null;
            audio.pendingItem = null;
            audio.removeDialog(3);
        }
    }
}
