/*
 * Seek bar listener for the Audio63263 screen that moves playback only on user drags; touch start
 * and stop are ignored.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio63263 audio;

    SeekListener(Audio63263 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // z is the fromUser flag, so progress set in code by the progress updater never seeks.
        if (z && this.audio.audioService != null) {
            // When the playlist isn't active the label still follows the drag, but the player does
            // not move.
            if (this.audio.isPlaylistActive()) {
                this.audio.audioService.seekTo(i);
            }
            this.audio.setCurrentTime(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
