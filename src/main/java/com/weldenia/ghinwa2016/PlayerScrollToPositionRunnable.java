/*
 * Scrolls the given ScrollView to the Audio63253 screen's trackInfoScrollY with x fixed at 0; the
 * offset is read when the runnable runs.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class PlayerScrollToPositionRunnable implements Runnable {
    final Audio63253 audio;
    final ScrollView scrollView;

    PlayerScrollToPositionRunnable(Audio63253 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
