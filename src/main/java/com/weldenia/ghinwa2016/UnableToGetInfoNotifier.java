/*
 * Removes dialog 3 and shows a long toast (duration 1 is LENGTH_LONG) saying the track info could
 * not be fetched.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class UnableToGetInfoNotifier
        implements Runnable {
    final Audio74615 playerActivity;

    UnableToGetInfoNotifier(Audio74615 activity) {
        this.playerActivity = activity;
    }

    @Override
    public final void run() {
        this.playerActivity.removeDialog(3);
        Toast.makeText(this.playerActivity, R.string.unable_to_get_track_info, 1).show();
    }
}
