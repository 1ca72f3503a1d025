/*
 * Handles user drags on the seek bar. Only user-driven changes with a bound service have any
 * effect. They seek only while isPlayingPlaylist is true, but always update the time label. Touch
 * start and stop are ignored.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class SeekBarListener8 implements SeekBar.OnSeekBarChangeListener {

    final Audio85982 activity;

    SeekBarListener8(Audio85982 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(Audio85982.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
