/*
 * Clears the Audio92310 activity's showingTrackInfo flag when the dialog it is attached to is
 * cancelled.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class PlayerDismissCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        audio.showingTrackInfo = false;
    }

    final Audio92310 audio;

    PlayerDismissCancelListener(Audio92310 audio1) {
        audio = audio1;
    }
}
