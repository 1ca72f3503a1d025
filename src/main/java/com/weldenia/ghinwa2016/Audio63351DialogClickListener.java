/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is clicked; the button
 * index is ignored.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class Audio63351DialogClickListener implements DialogInterface.OnClickListener {
    final Audio63351 activity;

    Audio63351DialogClickListener(Audio63351 audio63351) {
        this.activity = audio63351;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.showingTrackInfo = false;
    }
}
