package com.weldenia.ghinwa2016;

import android.widget.Toast;

/**
 * Runnable class for showing error toast when track info fetch fails.
 */
final class ShowTrackInfoErrorRunnable implements Runnable {
    final Audio77429 audio;
    
    /**
     * Constructor.
     * @param activity Audio activity instance
     */
    ShowTrackInfoErrorRunnable(Audio77429 activity) {
        audio = activity;
    }

    @Override
    public void run() {
        // Dialog 3 is removed before the toast is shown, so a failed fetch does not leave that
        // dialog on screen.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
