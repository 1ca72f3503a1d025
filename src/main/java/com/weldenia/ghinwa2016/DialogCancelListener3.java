/*
 * When the dialog it is attached to is cancelled, clears showingTrackInfo on the Audio63251
 * activity.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio63251 activity;

    DialogCancelListener3(Audio63251 activity) {
        this.activity = activity;
    }

    @Override public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
