/*
 * Dialog click handler that clears the Audio63253 screen's showingTrackInfo flag, whichever button
 * was pressed.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class PlayerDismissClickListener implements DialogInterface.OnClickListener {
    final Audio63253 audio;

    PlayerDismissClickListener(Audio63253 audio) {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
