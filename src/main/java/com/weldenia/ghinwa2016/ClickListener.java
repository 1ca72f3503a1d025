/*
 * Dialog button handler that clears showingTrackInfo whichever button i was pressed, as
 * CancelListener does on cancel.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class ClickListener implements DialogInterface.OnClickListener {
    final Audio63261 audio;

    ClickListener(Audio63261 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.audio.showingTrackInfo = false;
    }
}
