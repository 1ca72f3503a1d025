package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogFlagCancelListener implements DialogInterface.OnCancelListener {
    final Audio63258 auditory;

    DialogFlagCancelListener(Audio63258 audio) {
        auditory = audio;
    }

    /**
     * Cancelling the dialog clears infoDialogShown, which is set just before showDialog(2).
     */
    public final void onCancel(DialogInterface dialoginterface) {
        auditory.infoDialogShown = false;
    }
}
