/*
 * Removes dialog 3 and shows a long toast (value 1) saying the track info could not be fetched.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class Audio63353TrackInfoErrorTask implements Runnable {
    final Audio63353 activity;

    Audio63353TrackInfoErrorTask(Audio63353 audio63353) {
        this.activity = audio63353;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
