/*
 * Clears Audio85991's showingTrackInfo flag when the dialog this listener is set on is cancelled,
 * for example by the back key.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogCancelListener6 implements DialogInterface.OnCancelListener {

    final Audio85991 audio;

    DialogCancelListener6(Audio85991 activity) {
        super();
        this.audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
