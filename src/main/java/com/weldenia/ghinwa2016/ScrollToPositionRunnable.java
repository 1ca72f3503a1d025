package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Audio63247 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio63247 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Restores the saved vertical offset; the horizontal offset is always zero.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
