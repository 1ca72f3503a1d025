/*
 * Scrolls a scroll view to the activity's saved trackInfoScrollY, reading that value when the
 * runnable runs rather than when it is created.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollRunnable4 implements Runnable {
    final Audio85978 audio;
    final ScrollView scrollView;

    ScrollRunnable4(Audio85978 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
