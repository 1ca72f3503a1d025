package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogFlagClickListener implements DialogInterface.OnClickListener {
    final Audio63256 auditory;

    DialogFlagClickListener(Audio63256 audio) {
        auditory = audio;
    }

    /**
     * Any button, whatever its index i, clears showingTrackInfo just as cancelling does.
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
        auditory.showingTrackInfo = false;
    }
}
