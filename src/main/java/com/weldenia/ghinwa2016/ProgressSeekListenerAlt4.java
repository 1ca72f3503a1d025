/*
 * Seeks Audio85991's audio service as the user drags the seek bar, and shows the dragged position
 * as the current time.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt4 implements SeekBar.OnSeekBarChangeListener {
    final Audio85991 activity;

    ProgressSeekListenerAlt4(Audio85991 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The time text follows the drag even when isPlayingCurrentPlaylist is false and no seek
        // happens; TimeFormatter formats the progress value.
        if(fromUser && this.activity.audioService != null) {
            if(this.activity.isPlayingCurrentPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }

            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }

    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
