/*
 * Restores scrollView to the screen's trackInfoScrollY, which is read when run executes rather
 * than when the runnable is built; the horizontal offset stays 0.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollToPositionRunnable11 implements Runnable
{

    final Audio91937 activity;
    final ScrollView scrollView;


    ScrollToPositionRunnable11( Audio91937 activity, ScrollView scrollView )
    {
        super();
        this.activity = activity;
        this.scrollView = scrollView;
    }


    public final void run()
    {
        scrollView.scrollTo( 0, activity.trackInfoScrollY );
    }

}
