/*
 * Clears Audio74607's showingTrackInfo flag when the dialog this is attached to is cancelled.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class PlayerDismissOnCancelListener implements android.content.DialogInterface.OnCancelListener {
    final Audio74607 audio;

    PlayerDismissOnCancelListener(Audio74607 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        audio.showingTrackInfo = false;
    }
}
