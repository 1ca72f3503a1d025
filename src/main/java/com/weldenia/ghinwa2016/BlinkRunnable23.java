/*
 * Performs one blink step for the screen's current-time label: pendingAction decides whether the
 * label is shown or hidden, then flips, so successive runs alternate. With a null view nothing
 * happens and the flag keeps its value.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class BlinkRunnable23 implements Runnable
{

    final Audio92023 activity;


    BlinkRunnable23( Audio92023 activity )
    {
        super();
        this.activity = activity;
    }


    public final void run()
    {
        if ( activity.timeCurrentView != null ) {
            if ( activity.pendingAction )
                activity.timeCurrentView.setVisibility( View.VISIBLE );
            else
                activity.timeCurrentView.setVisibility( View.INVISIBLE );
            activity.pendingAction = !activity.pendingAction;
        }
    }

}
