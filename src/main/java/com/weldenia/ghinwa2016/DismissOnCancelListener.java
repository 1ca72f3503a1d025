/*
 * Clears the activity's showingTrackInfo flag when the dialog this is attached to is cancelled.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DismissOnCancelListener implements android.content.DialogInterface.OnCancelListener {
    final Audio74606 audio;

    DismissOnCancelListener(Audio74606 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        audio.showingTrackInfo = false;
    }
}
