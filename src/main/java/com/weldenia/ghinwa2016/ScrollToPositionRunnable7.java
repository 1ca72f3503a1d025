/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY. The offset is read when
 * the runnable runs, not when it is created.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollToPositionRunnable7
        implements Runnable {

    final Audio74614 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable7(Audio74614 audio, ScrollView view) {
        super();
        activity = audio;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
