/*
 * Any button click clears showingTrackInfo whichever button was pressed, since which is never
 * read.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogClickListener4 implements DialogInterface.OnClickListener {
    final Audio74608 audio;

    DialogClickListener4(Audio74608 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
