/*
 * Removes dialog 3 and shows a toast with unable_to_get_track_info on Audio85994. The duration 1
 * is Toast.LENGTH_LONG.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class TrackInfoErrorRunnable9 implements Runnable {
    final Audio85994 activity;

    TrackInfoErrorRunnable9(Audio85994 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
