/*
 * On dialog cancel, resets Audio85994.showingTrackInfo, which the track-info callbacks set to true
 * before showing dialog 2.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class CancelDismissListener implements android.content.DialogInterface.OnCancelListener {
    final Audio85994 activity;

    CancelDismissListener(Audio85994 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
