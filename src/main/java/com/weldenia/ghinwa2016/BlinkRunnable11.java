package com.weldenia.ghinwa2016;

import android.view.View;

/**
 * Toggles the time view once per run, so it must be reposted to blink. While the view is null,
 * blinkOn stays unchanged.
 */
final class BlinkRunnable11 implements Runnable {
    final Audio85995 activity;

    BlinkRunnable11(Audio85995 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkOn) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkOn = !activity.blinkOn;
        }
    }
}
