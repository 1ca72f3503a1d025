/*
 * Cancel handler that clears the Audio63253 screen's showingTrackInfo flag, matching what its
 * dismiss-click handler does.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class PlayerLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio63253 audio;

    PlayerLoadCancelListener(Audio63253 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
