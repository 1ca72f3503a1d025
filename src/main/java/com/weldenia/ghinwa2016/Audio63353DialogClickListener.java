/*
 * Clears the activity's showingTrackInfo flag whichever button of the dialog is clicked; the
 * button index goes unused.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class Audio63353DialogClickListener implements DialogInterface.OnClickListener {
    final Audio63353 activity;

    Audio63353DialogClickListener(Audio63353 audio63353) {
        this.activity = audio63353;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.showingTrackInfo = false;
    }
}
