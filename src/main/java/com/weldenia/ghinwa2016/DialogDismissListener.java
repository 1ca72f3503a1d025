/*
 * Clears Audio63358.showingTrackInfo when the dialog is cancelled, a path that does not pass
 * through a button click.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener {
    final Audio63358 activity;

    DialogDismissListener(Audio63358 audio63358) {
        this.activity = audio63358;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
