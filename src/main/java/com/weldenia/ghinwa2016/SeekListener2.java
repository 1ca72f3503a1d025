/*
 * Handles seek bar changes for Audio85992. A change made by the user updates the time text, and it
 * seeks the service only while the service plays this activity's playlist. Changes not made by the
 * user, and touch start and stop, are ignored.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class SeekListener2 implements SeekBar.OnSeekBarChangeListener {

    final Audio85992 audio;

    SeekListener2(Audio85992 activity) {
        super();
        this.audio = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingOurPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTimeText(Audio85992.getTimeText(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
