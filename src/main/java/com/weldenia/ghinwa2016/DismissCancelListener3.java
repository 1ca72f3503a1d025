/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DismissCancelListener3 implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        audio.showingTrackInfo = false;
    }

    final Audio92023 audio;

    DismissCancelListener3(Audio92023 audio1) {
        audio = audio1;
    }
}
