/*
 * Clears showingTrackInfo on any button click; the which argument is ignored, so every button has
 * the same effect.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class PlaybackDialogClickListener implements DialogInterface.OnClickListener {
    final Audio74609 audio;

    PlaybackDialogClickListener(Audio74609 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
