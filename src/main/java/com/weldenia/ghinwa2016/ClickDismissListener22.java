/*
 * On any button click, whatever its which value, resets Audio63254.showingTrackInfo, the flag set
 * to true before dialog 2 is shown.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class ClickDismissListener22 implements android.content.DialogInterface.OnClickListener {
    final Audio63254 activity;

    ClickDismissListener22(Audio63254 audio) {
        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
