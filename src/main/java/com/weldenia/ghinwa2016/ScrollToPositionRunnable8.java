/*
 * Scrolls the given ScrollView vertically to the activity's stored trackInfoScrollY offset, with
 * the horizontal offset fixed at 0.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollToPositionRunnable8
        implements Runnable {
    final Audio74615 playerActivity;
    final ScrollView scrollView;

    ScrollToPositionRunnable8(Audio74615 activity, ScrollView view) {
        this.playerActivity = activity;
        this.scrollView = view;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.playerActivity.trackInfoScrollY);
    }
}
