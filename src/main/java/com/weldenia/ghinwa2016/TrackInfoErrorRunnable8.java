/*
 * Error path for a track info fetch: closes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class TrackInfoErrorRunnable8 implements Runnable {
    final Audio85978 activity;

    TrackInfoErrorRunnable8(Audio85978 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
