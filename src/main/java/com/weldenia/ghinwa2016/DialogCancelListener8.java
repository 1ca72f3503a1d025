/*
 * Clears showingTrackInfo when the dialog is cancelled, so the screen no longer treats track info
 * as shown.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogCancelListener8
implements DialogInterface.OnCancelListener
{

    final Audio91937 activity;


    DialogCancelListener8( Audio91937 activity )
    {
        super();
        this.activity = activity;
    }


    @Override
    public final void onCancel( DialogInterface dialog )
    {
        activity.showingTrackInfo = false;
    }

}
