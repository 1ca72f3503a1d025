/*
 * Cancelling the loading dialog cancels the running infoTask with interruption, refreshes the
 * details, resets the track fields and removes dialog 3. While infoTask is null it does nothing.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class Audio63259LoadCancelListener implements DialogInterface.OnCancelListener
{
    final Audio63259 auditory;

    Audio63259LoadCancelListener(Audio63259 audio)
    {
        auditory = audio;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        if (auditory.infoTask != null)
        {
            auditory.infoTask.cancel(true);
            Audio63259.refreshDetails(auditory);
            Audio63259.resetTrackFields(auditory);
            auditory.removeDialog(3);
        }
    }
}
