/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast over Audio85991.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class TrackInfoErrorTask3 implements Runnable {

    final Audio85991 audio;

    TrackInfoErrorTask3(Audio85991 activity) {
        super();
        this.audio = activity;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
