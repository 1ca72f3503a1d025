/*
 * Scrolls the given ScrollView to the Audio63263 screen's trackInfoScrollY with x fixed at 0; the
 * offset is read at run time.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable {
    final Audio63263 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable5(Audio63263 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
