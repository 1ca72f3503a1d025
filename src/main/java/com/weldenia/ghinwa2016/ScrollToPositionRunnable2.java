/*
 * On run, scrolls the given ScrollView to x 0 and the vertical offset in the Audio63251 activity's
 * trackInfoScrollY.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {

    final Audio63251 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Audio63251 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override public final void run() {
        // The offset is read when the runnable runs, not when it is built.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
