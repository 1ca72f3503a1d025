/*
 * Scrolls the given view to the activity's trackInfoScrollY, read when run rather than when
 * constructed, with x fixed at 0.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {

    final Audio74608 audio;
    final ScrollView scrollView;

    ScrollRunnable3(Audio74608 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
