/*
 * Clears showingTrackInfo on any button press; which is ignored, so every button has the same
 * effect.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogClickListener8
implements DialogInterface.OnClickListener
{

    final Audio91937 activity;


    DialogClickListener8( Audio91937 activity )
    {
        super();
        this.activity = activity;
    }


    @Override
    public final void onClick( DialogInterface dialog, int which )
    {
        activity.showingTrackInfo = false;
    }

}
