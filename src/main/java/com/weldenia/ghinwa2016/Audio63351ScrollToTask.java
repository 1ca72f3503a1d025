/*
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY, which is read when the task
 * runs rather than when it is created.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class Audio63351ScrollToTask implements Runnable {
    final Audio63351 activity;
    final ScrollView scrollView;

    Audio63351ScrollToTask(Audio63351 audio63351, ScrollView scrollView) {
        this.activity = audio63351;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
