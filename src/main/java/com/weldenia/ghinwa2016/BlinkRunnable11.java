/*
 * Each run shows or hides the activity's current-time view according to blinkOn and then flips
 * blinkOn, so repeated runs alternate. Nothing happens while the view is null.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class BlinkRunnable11 implements Runnable {
    final Audio63254 activity;

    BlinkRunnable11(Audio63254 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.blinkOn) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.blinkOn = !activity.blinkOn;
        }
    }
}
