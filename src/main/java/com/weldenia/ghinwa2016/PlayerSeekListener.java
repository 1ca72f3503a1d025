/*
 * Turns user drags of the seek bar into seeks. The player moves only when it is playing this
 * screen's playlist, while the time label follows the thumb whenever a player service is bound.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
final Audio85993 activity;

public final void onStopTrackingTouch(SeekBar seekbar)
{
}

public final void onStartTrackingTouch(SeekBar seekbar)
{
}

public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser)
{
    // Programmatic setProgress calls arrive with fromUser false and are ignored here.
    if (fromUser && activity.audioService != null)
    {
        if (activity.isPlayingThisPlaylist())
        {
        	activity.audioService.seekTo(i);
        }
        activity.setCurrentTimeText(TimeFormatter.format(i));
    }
}

PlayerSeekListener(Audio85993 audio85993)
{
    activity = audio85993;
    }
}
