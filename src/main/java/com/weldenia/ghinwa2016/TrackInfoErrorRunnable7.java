/*
 * Removes dialog id 3, then shows a long toast with the unable_to_get_track_info string resource.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class TrackInfoErrorRunnable7
        implements Runnable {

    final Audio74614 activity;

    TrackInfoErrorRunnable7(Audio74614 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
