/*
 * Alternates a view between visible and invisible, one step per run, using the view and flag kept
 * on Audio85990.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

// Toggles the visibility of the blinking view on each run.
final class BlinkRunnable9 implements Runnable {
    final Audio85990 activity;

    BlinkRunnable9(Audio85990 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(this.activity.blinkView != null) {
            if(this.activity.blinkOn) {
                this.activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                this.activity.blinkView.setVisibility(View.INVISIBLE);
            }

            // Flipping after applying makes runs alternate; true shows the view now, so the next
            // run hides it.
            this.activity.blinkOn = !this.activity.blinkOn;
        }

    }
}
