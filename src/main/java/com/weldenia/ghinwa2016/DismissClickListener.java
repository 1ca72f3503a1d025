package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final Audio63263 audio;

    DismissClickListener(Audio63263 audio) {
        this.audio = audio;
    }

    /**
     * Any button clears showingTrackInfo; the which argument is ignored.
     */
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
