/*
 * Turns user drags on the seek bar into seeks on the audio service.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class SeekBarListener7 implements SeekBar.OnSeekBarChangeListener {
    final Audio74606 audio;

    SeekBarListener7(Audio74606 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // Changes made by code (flag false) are ignored, so setProgress calls from the progress
        // updater never seek. The service seeks only while the playlist is playing, but the time
        // text updates in either case.
        if (flag && audio.audioService != null) {
            if (audio.isPlayingPlaylist())
                audio.audioService.seekTo(i);
            audio.setCurrentTimeText(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
