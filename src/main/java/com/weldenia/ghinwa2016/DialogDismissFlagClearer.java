/*
 * Clears showingTrackInfo when the attached dialog is cancelled, for example with the back key, as
 * a button click does.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogDismissFlagClearer
        implements DialogInterface.OnCancelListener {
    final Audio74615 playerActivity;

    DialogDismissFlagClearer(Audio74615 activity) {
        this.playerActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.playerActivity.showingTrackInfo = false;
    }
}
