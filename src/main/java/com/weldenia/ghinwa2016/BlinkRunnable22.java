/*
 * Each run shows or hides the activity's current-time view according to debugFlag and then inverts
 * debugFlag, so successive runs alternate visible and invisible.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class BlinkRunnable22 implements Runnable {
final Audio85994 activity;

public final void run()
{
    // With no view, debugFlag is left unchanged as well.
    if (activity.currentTimeView != null)
    {
        boolean flag;
        if (activity.debugFlag)
        {
        	activity.currentTimeView.setVisibility(View.VISIBLE);
        } else
        {
        	activity.currentTimeView.setVisibility(View.INVISIBLE);
        }
        if (!activity.debugFlag)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        activity.debugFlag = flag;
    }
}

BlinkRunnable22(Audio85994 audio85994)
{
    activity = audio85994;
    }
}
