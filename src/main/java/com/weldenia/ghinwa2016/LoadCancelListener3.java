package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class LoadCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio63263 audio;

    LoadCancelListener3(Audio63263 audio) {
        this.audio = audio;
    }

    /**
     * Clears showingTrackInfo whenever the attached dialog is cancelled.
     */
    public final void onCancel(DialogInterface di) {
        audio.showingTrackInfo = false;
    }
}
