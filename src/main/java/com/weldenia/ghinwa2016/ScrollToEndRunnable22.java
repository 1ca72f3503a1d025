/*
 * Scrolls the given ScrollView to x 0 and to the activity's trackInfoScrollY, which is read when
 * run executes, not when this object is built.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollToEndRunnable22 implements Runnable {
    final Audio63254 activity;
    final ScrollView scrollView;

    ScrollToEndRunnable22(Audio63254 audio, ScrollView scrollview) {
        activity = audio;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
