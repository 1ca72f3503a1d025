package com.weldenia.ghinwa2016;

import android.view.View;

// Toggles the visibility of the blinking view on each run.
final class BlinkRunnableAlt implements Runnable {
    final Audio85991 activity;

    BlinkRunnableAlt(Audio85991 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no view nothing toggles. initialized is the state applied on this run, and flipping it
        // afterwards makes the next run apply the opposite.
        if(this.activity.currentTimeView != null) {
            if(this.activity.initialized) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }

            this.activity.initialized = !this.activity.initialized;
        }

    }
}
