/*
 * Turns user drags on the seek bar into seeks on the audio service and shows the dragged time;
 * touch start and stop do nothing.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class SeekBarListener
        implements SeekBar.OnSeekBarChangeListener
{
    final Audio63245 audio;

    SeekBarListener(Audio63245 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // fromUser filters out programmatic setProgress calls, such as those from ProgressUpdater,
        // so they never trigger a seek.
        if (!fromUser || audio.audioService == null)
            return;
        // When no playlist is playing, the label still shows the dragged time but no seek is made.
        boolean playingPlaylist = audio.isPlayingPlaylist();
        if (playingPlaylist)
        {
            audio.audioService.seekTo(progress);
        }
        String formattedTime = TimeFormatter.format(progress);
        audio.setTimeCurrent(formattedTime);
    }
}
