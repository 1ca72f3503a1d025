/*
 * Dialog cancel handler that clears the screen's showingTrackInfo flag, so a cancelled track info
 * dialog no longer counts as showing.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final Audio63261 audio;

    CancelListener(Audio63261 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
