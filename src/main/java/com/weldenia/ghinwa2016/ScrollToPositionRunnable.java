/*
 * Scrolls the track-info view back to the saved vertical offset trackInfoScrollY with x at 0. The
 * offset is read when the runnable runs, not when it is built.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Audio74605 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio74605 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
