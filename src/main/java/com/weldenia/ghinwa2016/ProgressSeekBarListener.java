/*
 * Forwards user drags of the seek bar to the audio service and to the time label; changes made by
 * code, and the start or stop of a touch, are ignored.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

/**
 * OnSeekBarChangeListener for handling seek bar interaction.
 */
final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio85977 audio;
    
    /**
     * Constructor.
     * @param activity Audio activity instance
     */
    ProgressSeekBarListener(Audio85977 activity) {
        audio = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            // The seek reaches the service only while it plays this activity's playlist, but the
            // label follows the bar in every case.
            if (audio.isPlayingThisPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
