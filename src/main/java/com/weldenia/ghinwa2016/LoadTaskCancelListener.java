package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class LoadTaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio63258 auditory;

    LoadTaskCancelListener(Audio63258 audio) {
        auditory = audio;
    }

    /**
     * Does nothing while infoTask is null; otherwise cancels it, clears the details and removes
     * dialog 3.
     */
    public final void onCancel(DialogInterface dialoginterface) {
        if (auditory.infoTask != null) {
            auditory.infoTask.cancel(true);
            Audio63258.refreshDetails(auditory);
            Audio63258.resetTrackFields(auditory);
            auditory.removeDialog(3);
        }
    }
}
