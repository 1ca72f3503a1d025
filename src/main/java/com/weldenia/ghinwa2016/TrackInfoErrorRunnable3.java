/*
 * Closes dialog 3 and shows the unable-to-get-track-info string as a long toast. Pending track
 * info, the metadata task and showingTrackInfo are left as they are.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {
    final Audio63358 activity;

    TrackInfoErrorRunnable3(Audio63358 audio63358) {
        this.activity = audio63358;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
