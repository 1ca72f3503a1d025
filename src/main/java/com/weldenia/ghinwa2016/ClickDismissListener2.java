/*
 * On any button click, whatever its which value, resets Audio85994.showingTrackInfo, the flag set
 * to true before dialog 2 is shown.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class ClickDismissListener2 implements android.content.DialogInterface.OnClickListener {
    final Audio85994 activity;

    ClickDismissListener2(Audio85994 audio) {
        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
