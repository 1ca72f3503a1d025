/*
 * Clears the activity's showingTrackInfo flag when any button of the attached dialog is clicked,
 * whichever button it is.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogButtonFlagClearer
        implements DialogInterface.OnClickListener {
    final Audio74615 playerActivity;

    DialogButtonFlagClearer(Audio74615 activity) {
        this.playerActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.playerActivity.showingTrackInfo = false;
    }
}
