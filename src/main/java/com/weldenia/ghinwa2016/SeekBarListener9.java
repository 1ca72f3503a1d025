/*
 * Turns user drags of the seek bar into seeks on the audio service and keeps the current-time text
 * in step with the dragged position.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class SeekBarListener9 implements android.widget.SeekBar.OnSeekBarChangeListener {
    final Audio63254 activity;

    SeekBarListener9(Audio63254 audio) {
        activity = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false and is skipped. The time text still
        // updates when isPlayingPlaylist is false and no seek is made.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
