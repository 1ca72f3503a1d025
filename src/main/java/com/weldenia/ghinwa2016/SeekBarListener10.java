/*
 * Turns user drags on the seek bar into player seeks and time-label updates.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class SeekBarListener10 implements android.widget.SeekBar.OnSeekBarChangeListener {

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // Only changes made by the user act, so progress set from code, as the periodic updater
        // does, is ignored. The label updates even when no playlist is playing, but the seek is
        // skipped.
        if (flag && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(i);
            }
            audio.setCurrentTime(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    final Audio92310 audio;

    SeekBarListener10(Audio92310 audio1) {
        audio = audio1;
    }
}
