/*
 * Any button click on the attached dialog clears showingTrackInfo; which button was pressed is
 * ignored.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {
    final Audio85978 activity;

    ClickDismissListener(Audio85978 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
