/*
 * Scrolls the given ScrollView to x 0 and to the activity's trackInfoScrollY, which is read when
 * the runnable runs rather than when it is built.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
    final Audio85993 activity;
    final ScrollView scrollView;
    
    ScrollToRunnable(Audio85993 audio85993, ScrollView scrollview) {
        activity = audio85993;
        scrollView = scrollview;
    }
    
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
