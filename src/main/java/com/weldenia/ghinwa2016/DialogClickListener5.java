/*
 * Any button click in its dialog clears the activity's showingTrackInfo flag, whichever button was
 * pressed.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogClickListener5
        implements DialogInterface.OnClickListener {

    final Audio74614 activity;

    DialogClickListener5(Audio74614 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
