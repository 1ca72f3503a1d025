/*
 * Seek bar listener for an Audio63264 screen that responds only to user drags while a playback
 * service is bound.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Audio63264 audio;

    SeekBarChangeListener(Audio63264 audio) {
        this.audio = audio;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser && this.audio.audioService != null) {
            // Seeking happens only when this screen's playlist is the active one; the label shows
            // the formatted progress in both cases.
            if(this.audio.isPlaylistActive()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(Audio63264.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
