package com.weldenia.ghinwa2016;

import android.view.View;

final class PlayIndicatorBlinkRunnableAlt
        implements Runnable {

    final Audio74615 activity;

    PlayIndicatorBlinkRunnableAlt(Audio74615 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void run() {
        // Each run flips the time label's visibility, and didServiceStart records which half of
        // the blink comes next.
        if (activity.currentTimeView != null) {
            if (activity.didServiceStart) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.didServiceStart = !activity.didServiceStart;
        }
    }
}
