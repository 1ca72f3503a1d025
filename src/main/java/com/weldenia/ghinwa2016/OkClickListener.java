/*
 * Clears Audio85990's showingTrackInfo flag when the dialog button this listener is attached to is
 * clicked, whichever button index arrives.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {

    final Audio85990 activity;

    OkClickListener(Audio85990 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
