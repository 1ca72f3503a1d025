package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class PlayerLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio63264 audio;

    PlayerLoadCancelListener(Audio63264 audio) {
        this.audio = audio;
    }

    /**
     * Clears showingTrackInfo whenever the attached dialog is cancelled.
     */
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
