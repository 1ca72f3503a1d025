package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
    final Audio63258 auditory;
    final ScrollView scrollView;

    ScrollToPositionRunnable3(Audio63258 audio, ScrollView scrollview) {
        auditory = audio;
        scrollView = scrollview;
    }

    /**
     * Restores the vertical offset infoScrollY; the horizontal scroll always goes back to 0.
     */
    public final void run() {
        scrollView.scrollTo(0, auditory.infoScrollY);
    }
}
