/*
 * Turns user drags on the progress bar into seeks and time labels; programmatic progress changes
 * are ignored, as are all changes while no audio service is set.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class ProgressSeekListener4 implements SeekBar.OnSeekBarChangeListener {

    final Audio74608 audio;

    ProgressSeekListener4(Audio74608 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist())
                audio.audioService.seekTo(progress);
            // The label is updated even when the service plays another playlist and so no seek
            // happens.
            audio.setTimeCurrent(Audio74608.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
