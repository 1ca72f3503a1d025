/*
 * Removes Audio85990's dialog 3 and shows the unable_to_get_track_info string as a toast; duration
 * 1 equals Toast.LENGTH_LONG.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
    final Audio85990 activity;

    ToastErrorRunnable(Audio85990 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
