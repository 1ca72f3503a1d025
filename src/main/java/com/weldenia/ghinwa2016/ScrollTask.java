/*
 * Posted runnable that scrolls the given ScrollView to the saved vertical offset trackInfoScrollY,
 * with x fixed at 0.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollTask implements Runnable {
    final Audio63261 audio;
    final ScrollView scrollView;

    ScrollTask(Audio63261 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The offset is read when the task runs, not when it was built.
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
