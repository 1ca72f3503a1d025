/*
 * Follows user drags only: the time text always tracks the thumb, while the service seeks only
 * when this activity's playlist is the one playing. Code-driven changes, a null audioService and
 * touch start or stop do nothing.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class QueueSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio74611 audio;

    QueueSeekBarListener(Audio74611 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isPlayingThisPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
