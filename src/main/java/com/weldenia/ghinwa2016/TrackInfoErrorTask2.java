/*
 * Removes dialog 3 and shows a long toast (duration 1 is LENGTH_LONG) saying the track info could
 * not be fetched.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class TrackInfoErrorTask2 implements Runnable {
    final Audio74606 audio;

    TrackInfoErrorTask2(Audio74606 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }
}
