/*
 * Clears Audio85992's showingTrackInfo flag whenever the dialog this listener is set on is
 * cancelled, for example by the back key.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogCancelListenerSecond implements DialogInterface.OnCancelListener {

    final Audio85992 audio;

    DialogCancelListenerSecond(Audio85992 activity) {
        super();
        this.audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
