/*
 * Clears Audio85992's showingTrackInfo flag when any button of the dialog this listener is set on
 * is clicked, whatever the which value.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogClickListenerSecond implements DialogInterface.OnClickListener {

    final Audio85992 audio;

    DialogClickListenerSecond(Audio85992 activity) {
        super();
        this.audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
