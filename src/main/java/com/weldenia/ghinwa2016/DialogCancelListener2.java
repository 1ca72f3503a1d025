/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, for example with the
 * back key.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio63247 activity;

    DialogCancelListener2(Audio63247 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
