/*
 * Turns seek bar drags into seeks. Only user-made changes act, and only while an audio service is
 * bound. The service seeks only when it is playing this activity's playlist, but the time text
 * follows the thumb either way. Touch start and stop are ignored.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class SeekBarProgressListener
        implements SeekBar.OnSeekBarChangeListener {
    final Audio77429 playerActivity;

    SeekBarProgressListener(Audio77429 activity) {
        this.playerActivity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.playerActivity.audioService != null) {
            if (this.playerActivity.isPlayingOurPlaylist()) {
                this.playerActivity.audioService.seekTo(progress);
            }
            this.playerActivity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
