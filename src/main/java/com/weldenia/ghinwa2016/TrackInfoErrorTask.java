/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final Audio63261 audio;

    TrackInfoErrorTask(Audio63261 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        // 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
