/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example by the back key.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class Audio63351DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio63351 activity;

    Audio63351DialogCancelListener(Audio63351 audio63351) {
        this.activity = audio63351;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
