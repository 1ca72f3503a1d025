/*
 * Clears Audio74607's showingTrackInfo flag when any button of its dialog is clicked. The button
 * index is ignored.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class PlayerDismissOnClickListener implements android.content.DialogInterface.OnClickListener {
    final Audio74607 audio;

    PlayerDismissOnClickListener(Audio74607 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        audio.showingTrackInfo = false;
    }
}
