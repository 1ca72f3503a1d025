/*
 * Clears audio.showingTrackInfo when the dialog is cancelled, for example by the Back key or a
 * touch outside it.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogCancelListener
        implements DialogInterface.OnCancelListener
{
    final Audio63245 audio;

    DialogCancelListener(Audio63245 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        audio.showingTrackInfo = false;
    }
}
