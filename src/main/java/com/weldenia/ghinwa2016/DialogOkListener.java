/*
 * A click on any button of the attached dialog clears showingTrackInfo on the Audio63251 activity;
 * which is ignored.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    final Audio63251 activity;

    DialogOkListener(Audio63251 activity) {
        this.activity = activity;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
