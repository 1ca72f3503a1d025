/*
 * Each run shows or hides the activity's current-time view according to debugEnabled and then
 * inverts debugEnabled, so successive runs alternate visible and invisible.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class BlinkRunnable10 implements Runnable {
final Audio85993 activity;

public final void run()
{
    // With no view, debugEnabled is left unchanged as well.
    if (activity.timeCurrentView != null)
    {
        boolean flag;
        if (activity.debugEnabled)
        {
        	activity.timeCurrentView.setVisibility(View.VISIBLE);
        } else
        {
        	activity.timeCurrentView.setVisibility(View.INVISIBLE);
        }
        if (!activity.debugEnabled)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        activity.debugEnabled = flag;
    }
}

BlinkRunnable10(Audio85993 audio85993)
{
    activity = audio85993;
    }
}
