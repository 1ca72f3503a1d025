package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

/**
 * OnCancelListener to cancel pending async task on dialog cancel.
 */
final class CancelTaskOnCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio85977 audio;
    
    /**
     * Constructor.
     * @param activity Audio activity instance
     */
    CancelTaskOnCancelListener2(Audio85977 activity) {
        audio = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This does nothing when no task is pending. Otherwise the task is cancelled with
        // interruption allowed, then track info and fields are cleared before dialog 3 is dropped.
        if (audio.pendingTask != null) {
            audio.pendingTask.cancel(true);
            audio.pendingTask = null;
            audio.pendingTrackItem = null;
            audio.removeDialog(3);
        }
    }
}
