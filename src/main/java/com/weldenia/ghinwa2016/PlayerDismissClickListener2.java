/*
 * Clears the Audio92310 activity's showingTrackInfo flag when any button of the attached dialog is
 * clicked, whatever its index.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class PlayerDismissClickListener2 implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        audio.showingTrackInfo = false;
    }

    final Audio92310 audio;

    PlayerDismissClickListener2(Audio92310 audio1) {
        audio = audio1;
    }
}
