/*
 * Each run swaps the visibility of an Audio63253 activity's current-time view, with blinkVisible
 * deciding the next state.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class BlinkRunnable3 implements Runnable {

    final Audio63253 activity;

    BlinkRunnable3(Audio63253 activity) {
        this.activity = activity;
    }

    @Override public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) activity.timeCurrentView.setVisibility(View.VISIBLE);
            else activity.timeCurrentView.setVisibility(View.INVISIBLE);
            // The flag flips after it is applied, so the next run shows the opposite state. With
            // no view, the flag stays as it is.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
