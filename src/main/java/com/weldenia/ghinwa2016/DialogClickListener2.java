/*
 * Clears the activity's showingTrackInfo flag when any dialog button is clicked, whatever value
 * arrives in which.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
    final Audio63247 activity;

    DialogClickListener2(Audio63247 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
