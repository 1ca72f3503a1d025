/*
 * Scrolls the given ScrollView vertically to Audio85991's trackInfoScrollY with x fixed at 0,
 * reading that value when run, not when built.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {

    final ScrollView view;
    final Audio85991 audio;

    ScrollToPositionTask2(Audio85991 activity, ScrollView sv) {
        super();
        this.audio = activity;
        this.view = sv;

    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
