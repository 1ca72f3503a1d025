/*
 * Reacts only to user drags: it moves playback to the new position when the activity plays from
 * its playlist, and it updates the time label either way.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class Audio63353SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio63353 activity;

    Audio63353SeekBarListener(Audio63353 audio63353) {
        this.activity = audio63353;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Programmatic setProgress calls arrive with fromUser false, so the progress task's
        // updates never trigger a seek.
        if (z && this.activity.audioService != null) {
            if (this.activity.isPlayingFromPlaylist()) {
                this.activity.audioService.seekTo(i);
            }
            this.activity.setCurrentTime(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
