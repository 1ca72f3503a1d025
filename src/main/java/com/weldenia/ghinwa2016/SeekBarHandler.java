/*
 * Turns user drags on Audio63360's seek bar into seeks, but only while its playlist is playing;
 * the time label follows the thumb either way. Changes made by code, with fromUser false, are
 * ignored, so progress updates never trigger seeks.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class SeekBarHandler implements SeekBar.OnSeekBarChangeListener {
    final Audio63360 activity;

    SeekBarHandler(Audio63360 audio63360) {
        this.activity = audio63360;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
