/*
 * Cancelling its dialog clears the activity's showingTrackInfo flag, the same effect
 * DialogClickListener5 has on a button click.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogDismissListener2
        implements DialogInterface.OnCancelListener {

    final Audio74614 activity;

    DialogDismissListener2(Audio74614 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
