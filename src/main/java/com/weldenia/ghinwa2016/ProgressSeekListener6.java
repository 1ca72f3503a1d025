/*
 * Seeks Audio85990's audio service as the user drags the seek bar, and keeps the elapsed-time text
 * in step.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class ProgressSeekListener6 implements SeekBar.OnSeekBarChangeListener {
    final Audio85990 activity;

    ProgressSeekListener6(Audio85990 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set in code arrives with fromUser false and is ignored. The text updates even
        // when canSeek refuses the seek.
        if(fromUser && this.activity.audioService != null) {
            if(this.activity.canSeek()) {
                this.activity.audioService.seekTo(progress);
            }

            this.activity.setElapsedText(Audio85990.access$3000(progress));
        }

    }

    @Override
    public final void onStartTrackingTouch(SeekBar p) {}

    @Override
    public final void onStopTrackingTouch(SeekBar p) {}
}
