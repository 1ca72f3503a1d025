/*
 * Removes dialog 3 and shows a toast with the unable_to_get_track_info string; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class UnableToastRunnable
        implements Runnable
{
    final Audio63245 audio;

    UnableToastRunnable(Audio63245 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }
}
