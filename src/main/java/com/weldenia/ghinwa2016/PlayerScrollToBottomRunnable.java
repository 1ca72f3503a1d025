/*
 * Scrolls the given ScrollView to the offset in the activity's infoScrollY, read when the runnable
 * runs rather than when it is built, with x always 0.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class PlayerScrollToBottomRunnable implements Runnable {

    @Override
    public final void run() {
        view.scrollTo(0, audio.infoScrollY);
    }

    final Audio92310 audio;
    final ScrollView view;

    PlayerScrollToBottomRunnable(Audio92310 audio1, ScrollView scrollview) {
        audio = audio1;
        view = scrollview;
    }
}
