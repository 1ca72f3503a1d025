package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogFlagClickListener implements DialogInterface.OnClickListener {
    final Audio63258 auditory;

    DialogFlagClickListener(Audio63258 audio) {
        auditory = audio;
    }

    /**
     * Any button, whatever its index i, clears infoDialogShown just as cancelling does.
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
        auditory.infoDialogShown = false;
    }
}
