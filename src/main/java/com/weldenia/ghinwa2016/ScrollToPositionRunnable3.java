package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
    final Audio63256 auditory;
    final ScrollView scrollView;

    ScrollToPositionRunnable3(Audio63256 audio, ScrollView scrollview) {
        auditory = audio;
        scrollView = scrollview;
    }

    /**
     * Restores the vertical offset trackInfoScrollY; the horizontal scroll always goes back to 0.
     */
    public final void run() {
        scrollView.scrollTo(0, auditory.trackInfoScrollY);
    }
}
