/*
 * When a dialog is cancelled, cancels the pending track-info task, clears the task and the pending
 * item, and removes dialog 3.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class LoadCancelListener
        implements DialogInterface.OnCancelListener
{
    final Audio63245 audio;

    LoadCancelListener(Audio63245 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        // Without a task nothing is cleared and dialog 3 stays.
        if (audio.trackInfoTask == null)
        {
            return;
        }
        audio.trackInfoTask.cancel(true);
        audio.trackInfoTask = null;
        audio.pendingTrackItem = null;
        audio.removeDialog(3);
    }
}
