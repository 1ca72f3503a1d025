/*
 * Scrolls the given ScrollView to x 0 and Audio85982's trackInfoScrollY; the offset is read when
 * run, not when built.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollRunnable5 implements Runnable {
    final Audio85982 activity;
    final ScrollView scrollView;

    ScrollRunnable5(Audio85982 activity, ScrollView sv) {
        this.activity = activity;
        this.scrollView = sv;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
