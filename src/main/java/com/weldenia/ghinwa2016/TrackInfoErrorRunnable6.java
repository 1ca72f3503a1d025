/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched, with the activity
 * as the toast's context.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class TrackInfoErrorRunnable6 implements Runnable {
    final Audio74608 audio;

    TrackInfoErrorRunnable6(Audio74608 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
