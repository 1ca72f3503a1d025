package com.weldenia.ghinwa2016;

import android.view.View;

final class PlayIndicatorBlinkRunnable
        implements Runnable {

    final Audio74614 activity;

    PlayIndicatorBlinkRunnable(Audio74614 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void run() {
        if (activity.timeCurrent != null) {
            if (activity.inactive) {
                // 0 is View.VISIBLE.
                activity.timeCurrent.setVisibility(0);
            } else {
                activity.timeCurrent.setVisibility(View.INVISIBLE);
            }
            activity.inactive = !activity.inactive;
        }
    }
}
