/*
 * When the dialog it listens to is cancelled, this cancels the screen's pending task with
 * cancel(true), clears pendingTask and pendingTrackItem, and then removes dialog 3. With no
 * pending task it does nothing, and dialog 3 is not removed either.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener3
implements DialogInterface.OnCancelListener
{

    final Audio91937 activity;

    
    CancelTaskOnCancelListener3( Audio91937 activity )
    {
        super();
        this.activity = activity;
    }

    
    public final void onCancel( DialogInterface dialog )
    {
        if ( activity.pendingTask != null ) {
            activity.pendingTask.cancel( true );
            activity.pendingTask = null;
            activity.pendingTrackItem = null;
            activity.removeDialog( 3 );
        }
    }

}
