package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class LoadTaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio63256 auditory;

    LoadTaskCancelListener(Audio63256 audio) {
        auditory = audio;
    }

    /**
     * Does nothing while trackInfoTask is null; otherwise cancels it, clears the task and item and removes
     * dialog 3.
     */
    public final void onCancel(DialogInterface dialoginterface) {
        if (auditory.trackInfoTask != null) {
            auditory.trackInfoTask.cancel(true);
            auditory.trackInfoTask = null;
            auditory.gettingTrackInfoItem = null;
            auditory.removeDialog(3);
        }
    }
}
