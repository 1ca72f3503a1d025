/*
 * Removes dialog 3 and shows a toast saying the track info could not be fetched; the 1 passed to
 * makeText is Toast.LENGTH_LONG.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class PlayerTrackErrorToastRunnable implements Runnable {

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio92310 audio;

    PlayerTrackErrorToastRunnable(Audio92310 audio92310) {
        audio = audio92310;
    }
}
