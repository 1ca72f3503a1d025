/*
 * On dialog cancel, resets Audio63254.showingTrackInfo, which the track-info callbacks set to true
 * before showing dialog 2.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class CancelDismissListener2 implements android.content.DialogInterface.OnCancelListener {
    final Audio63254 activity;

    CancelDismissListener2(Audio63254 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
