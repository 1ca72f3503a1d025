/*
 * Scrolls the given ScrollView to the offset in the Audio92023 activity's trackInfoScrollY, read
 * at run time, with x always 0.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollToBottomRunnable2 implements Runnable {

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio92023 audio;
    final ScrollView view;

    ScrollToBottomRunnable2(Audio92023 audio1, ScrollView scrollview) {
        audio = audio1;
        view = scrollview;
    }
}
