/*
 * Clears the activity's showingTrackInfo flag whenever the dialog this listener is attached to
 * gets cancelled.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class Audio63353DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio63353 activity;

    Audio63353DialogCancelListener(Audio63353 audio63353) {
        this.activity = audio63353;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
