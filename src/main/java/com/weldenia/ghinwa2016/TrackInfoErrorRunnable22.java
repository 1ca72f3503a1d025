/*
 * Removes dialog 3 and shows a toast with unable_to_get_track_info on Audio63254. The duration 1
 * is Toast.LENGTH_LONG.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class TrackInfoErrorRunnable22 implements Runnable {
    final Audio63254 activity;

    TrackInfoErrorRunnable22(Audio63254 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
