/*
 * Removes dialog 3 and shows the track-info failure string as a toast; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class PlaybackTrackInfoError implements Runnable {
    final Audio74609 audio;

    PlaybackTrackInfoError(Audio74609 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
