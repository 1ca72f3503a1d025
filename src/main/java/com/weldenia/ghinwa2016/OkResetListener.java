/*
 * Clears Audio85982's showingTrackInfo flag when the dialog button this listener is attached to is
 * clicked, whatever the which value.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class OkResetListener implements DialogInterface.OnClickListener {
    final Audio85982 activity;

    OkResetListener(Audio85982 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
