package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogFlagCancelListener implements DialogInterface.OnCancelListener {
    final Audio63256 auditory;

    DialogFlagCancelListener(Audio63256 audio) {
        auditory = audio;
    }

    /**
     * Cancelling the dialog clears showingTrackInfo, which is set just before showDialog(2).
     */
    public final void onCancel(DialogInterface dialoginterface) {
        auditory.showingTrackInfo = false;
    }
}
