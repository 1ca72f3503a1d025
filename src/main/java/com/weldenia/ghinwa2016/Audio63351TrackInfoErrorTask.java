/*
 * Removes dialog 3 and shows a toast saying the track info could not be fetched; 1 is the value of
 * Toast.LENGTH_LONG.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class Audio63351TrackInfoErrorTask implements Runnable {
    final Audio63351 activity;

    Audio63351TrackInfoErrorTask(Audio63351 audio63351) {
        this.activity = audio63351;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
