/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY. The field is read when
 * the runnable runs, not when it is built, so the latest saved offset applies.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollToLineRunnable implements Runnable {
    final Audio63353 activity;
    final ScrollView scrollView;

    ScrollToLineRunnable(Audio63353 audio63353, ScrollView scrollView) {
        this.activity = audio63353;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
