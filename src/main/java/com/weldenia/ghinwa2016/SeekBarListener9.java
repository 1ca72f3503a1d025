package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class SeekBarListener9 implements android.widget.SeekBar.OnSeekBarChangeListener {
    final Audio85995 activity;

    SeekBarListener9(Audio85995 audio) {
        activity = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Only user drags act here. Otherwise setProgress calls from the progress ticker would
        // seek the service back to the position it just reported.
        if (fromUser && activity.audioService != null) {
            // The service seeks only while the playlist is playing, but the time label updates
            // either way.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.a(progress);
            }
            activity.setCurrentTime(Audio85995.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
