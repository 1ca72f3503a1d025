/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example by the back key.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class QueueDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio74611 audio;

    QueueDialogCancelListener(Audio74611 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
