/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is clicked. The button
 * index is ignored.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DismissOnClickListener implements android.content.DialogInterface.OnClickListener {
    final Audio74606 audio;

    DismissOnClickListener(Audio74606 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        audio.showingTrackInfo = false;
    }
}
