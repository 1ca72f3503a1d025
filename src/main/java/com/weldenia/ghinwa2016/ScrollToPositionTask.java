/*
 * Scrolls the given ScrollView to Audio74606's trackInfoScrollY, with the horizontal offset fixed
 * at 0.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    final Audio74606 audio;
    final ScrollView scrollView;

    ScrollToPositionTask(Audio74606 audio, ScrollView scrollview) {
        this.audio = audio;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
