/*
 * Cancelling the dialog clears the owner's infoDialogShown flag, which is set just before
 * showDialog(2).
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class Audio63259FlagCancelListener implements DialogInterface.OnCancelListener
{
    final Audio63259 auditory;

    Audio63259FlagCancelListener(Audio63259 audio)
    {
        auditory = audio;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        auditory.infoDialogShown = false;
    }
}
