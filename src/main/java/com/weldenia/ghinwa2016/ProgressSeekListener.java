/*
 * Handles seek bar drags. Only user changes with a bound service act: the service seeks when a
 * playlist is playing, and the time label is updated either way.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio63247 activity;

    ProgressSeekListener(Audio63247 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // While no playlist is playing, the drag only moves the label, so the service position
            // stays where it was.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(Audio63247.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
