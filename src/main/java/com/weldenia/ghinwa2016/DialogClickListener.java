/*
 * Clears audio.showingTrackInfo on any dialog button click; which is ignored, so every button acts
 * the same.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogClickListener
        implements DialogInterface.OnClickListener
{
    final Audio63245 audio;

    DialogClickListener(Audio63245 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }
}
