/*
 * Any dialog button clears infoDialogShown, whatever its index i, just as cancelling the dialog
 * does.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class Audio63259FlagClickListener implements DialogInterface.OnClickListener
{
    final Audio63259 auditory;

    Audio63259FlagClickListener(Audio63259 audio)
    {
        auditory = audio;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        auditory.infoDialogShown = false;
    }
}
