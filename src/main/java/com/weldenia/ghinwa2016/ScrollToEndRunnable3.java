/*
 * Scrolls the given ScrollView to x 0 and to Audio85994's trackInfoScrollY, which is read when run
 * executes, not when this object is built.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollToEndRunnable3 implements Runnable {
    final Audio85994 activity;
    final ScrollView scrollView;

    ScrollToEndRunnable3(Audio85994 audio, ScrollView scrollview) {
        activity = audio;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
