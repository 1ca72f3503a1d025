package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class TrackInfoErrorRunnable10 implements Runnable
{

    final Audio91937 activity;


    TrackInfoErrorRunnable10( Audio91937 activity )
    {
        super();
        this.activity = activity;
    }


    /**
     * Closes the progress dialog and shows a Toast, so it must run on the UI thread.
     */
    public final void run()
    {
        // Remove the progress dialog
        activity.removeDialog( 3 );

        // Show a toast indicating the error
        Toast.makeText( activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
    }

}
