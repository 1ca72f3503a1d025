/*
 * Performs one blink step for the screen's current-time label: pendingFlag decides whether the
 * label is shown or hidden, then flips, so successive runs alternate. With a null view nothing
 * happens and the flag keeps its value.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class BlinkRunnable12 implements Runnable
{

    final Audio91937 activity;


    BlinkRunnable12( Audio91937 activity )
    {
        super();
        this.activity = activity;
    }


    public final void run()
    {
        if ( activity.currentTimeView != null ) {
            if ( activity.pendingFlag )
                activity.currentTimeView.setVisibility( View.VISIBLE );
            else
                activity.currentTimeView.setVisibility( View.INVISIBLE );
            activity.pendingFlag = !activity.pendingFlag;
        }
    }

}
