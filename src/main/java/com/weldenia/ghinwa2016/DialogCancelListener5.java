/*
 * Cancelling the dialog clears the activity's showingTrackInfo flag, the same flag a dialog button
 * click clears.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener {
    final Audio74608 audio;

    DialogCancelListener5(Audio74608 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
