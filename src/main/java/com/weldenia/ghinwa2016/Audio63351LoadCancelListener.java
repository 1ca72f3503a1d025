/*
 * When its dialog is cancelled while a track-info task exists, cancels that task with
 * interruption, calls resetTrackInfo and dismissLoading, and removes dialog 3; with no task it
 * does nothing.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class Audio63351LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio63351 activity;

    Audio63351LoadCancelListener(Audio63351 audio63351) {
        this.activity = audio63351;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            Audio63351.resetTrackInfo(this.activity);
            Audio63351.dismissLoading(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
