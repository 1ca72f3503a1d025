/*
 * Passes user drags on the seek bar to the audio service as seeks and shows the dragged-to time.
 * Changes made from code have fromUser false and are ignored.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt3
        implements SeekBar.OnSeekBarChangeListener {

    final Audio74615 activity;

    ProgressSeekListenerAlt3(Audio74615 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // The seek is sent only while the playlist is playing, but the time label is updated
            // in every case.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(Audio74615.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
