package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

/**
 * Runnable class for scrolling track info view to saved position.
 */
final class ScrollToPositionRunnable9 implements Runnable {
    final Audio77429 audio;
    final ScrollView view;
    
    /**
     * Constructor.
     * @param activity Audio activity instance
     * @param scrollView ScrollView to scroll
     */
    ScrollToPositionRunnable9(Audio77429 activity, ScrollView scrollView) {
        audio = activity;
        view = scrollView;
    }

    @Override
    public void run() {
        // Only the vertical offset saved in trackInfoScrollY is restored; the horizontal position
        // always goes back to 0.
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
