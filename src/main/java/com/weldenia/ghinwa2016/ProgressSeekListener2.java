/*
 * Seeks the audio service when the user drags the seek bar and updates the time text to match.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener
{
    final Audio63259 auditory;

    ProgressSeekListener2(Audio63259 audio)
    {
        auditory = audio;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser)
    {
        // The fromUser check ignores progress set from code, such as the progress task's
        // setProgress calls.
        if (fromUser && auditory.audioService != null)
        {
            if (auditory.canSeek())
            {
                auditory.audioService.seekTo(i);
            }
            // The time text follows the drag even when canSeek is false and no seek happens.
            auditory.setTimeText(Audio63259.formatTime(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
