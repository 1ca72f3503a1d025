/*
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY, read when run executes rather
 * than when the runnable is built.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class PlaybackScrollRunnable implements Runnable {
    final Audio74609 audio;
    final ScrollView scrollView;

    PlaybackScrollRunnable(Audio74609 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
