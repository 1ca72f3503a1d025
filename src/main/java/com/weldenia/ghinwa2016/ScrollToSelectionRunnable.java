/*
 * Moves the ScrollView to the left edge at Audio63358's trackInfoScrollY. The field is read at run
 * time, so any offset saved after construction is honoured.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollToSelectionRunnable implements Runnable {
    final Audio63358 activity;
    final ScrollView scrollView;

    ScrollToSelectionRunnable(Audio63358 audio63358, ScrollView scrollView) {
        this.activity = audio63358;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
