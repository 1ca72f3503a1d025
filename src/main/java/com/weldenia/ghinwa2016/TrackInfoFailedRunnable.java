/*
 * Closes dialog 3 of an Audio63251 activity and shows a long toast saying track info could not be
 * fetched.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
    final Audio63251 activity;

    TrackInfoFailedRunnable(Audio63251 activity) {
        this.activity = activity;
    }

    @Override public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
