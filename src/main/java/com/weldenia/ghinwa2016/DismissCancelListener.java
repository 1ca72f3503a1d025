/*
 * Cancelling the attached dialog, for example with the back key, clears showingTrackInfo, the same
 * as a button click does.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio85978 activity;

    DismissCancelListener(Audio85978 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
