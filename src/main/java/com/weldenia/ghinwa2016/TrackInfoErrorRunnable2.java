/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info string resource.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
    final Audio63256 auditory;

    TrackInfoErrorRunnable2(Audio63256 audio) {
        auditory = audio;
    }

    public final void run() {
        auditory.removeDialog(3);
        Toast.makeText(auditory, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
