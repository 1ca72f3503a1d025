/*
 * Handles seek bar changes for an Audio63253 activity. When a playback service exists, a change
 * made by the user seeks the service only while the activity's playlist is playing. The time text
 * always follows the bar. Touch start and stop do nothing.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {

    final Audio63253 activity;

    SeekBarListener2(Audio63253 activity) {
        this.activity = activity;
    }

    @Override public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // fromUser filters out setProgress calls made in code, such as the periodic progress
        // update, so those never seek the service.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override public final void onStopTrackingTouch(SeekBar bar) {
    }
}
