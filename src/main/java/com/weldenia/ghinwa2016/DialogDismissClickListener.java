/*
 * Any button clears Audio63358.showingTrackInfo, because the button index is ignored, so the
 * activity stops treating the dialog as shown.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogDismissClickListener implements DialogInterface.OnClickListener {
    final Audio63358 activity;

    DialogDismissClickListener(Audio63358 audio63358) {
        this.activity = audio63358;
    }

    @Override
    public final void onClick(DialogInterface dialog, int arg1) {
        this.activity.showingTrackInfo = false;
    }
}
