/*
 * Removes dialog 3 from the Audio63253 screen, then shows the unable_to_get_track_info string as a
 * long toast with the screen as context.
 */
package com.weldenia.ghinwa2016;

final class PlayerTrackInfoErrorToast implements Runnable {
    final Audio63253 audio;

    PlayerTrackInfoErrorToast(Audio63253 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        android.widget.Toast.makeText(audio, R.string.unable_to_get_track_info,
                                      android.widget.Toast.LENGTH_LONG).show();
    }
}
