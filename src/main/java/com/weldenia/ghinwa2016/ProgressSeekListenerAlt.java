/*
 * Seek bar listener for the Audio63251 activity. A change made by the user while a service is
 * bound seeks the service when a playlist is playing and always rewrites the time label.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

//Seek bar change listener

final class ProgressSeekListenerAlt implements SeekBar.OnSeekBarChangeListener {
    final Audio63251 activity;

    ProgressSeekListenerAlt(Audio63251 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code, such as the periodic progress update, have fromUser false and are
        // ignored here, so they never cause a seek.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            String timeText = Audio63251.formatTime(progress);
            activity.setCurrentTimeText(timeText);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
