/*
 * When the dialog is cancelled, this cancels a running track info load. The activity then drops
 * the load and resets its track info before dialog 3 is removed.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class PlayerCancelTaskListener implements android.content.DialogInterface.OnCancelListener {
    final Audio74607 audio;

    PlayerCancelTaskListener(Audio74607 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // When no load is running, this has no effect.
        if (audio.infoLoadTask != null) {
            audio.infoLoadTask.cancel(true);
            audio.dismissTrackInfoLoad();
            audio.resetTrackInfo();
            audio.removeDialog(3);
        }
    }
}
