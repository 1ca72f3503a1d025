/*
 * Toggles the activity's current-time view between visible and invisible on each run, so posting
 * it repeatedly makes the time blink; it does nothing while that view is null.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class Audio63351BlinkTask implements Runnable {
    final Audio63351 activity;

    Audio63351BlinkTask(Audio63351 audio63351) {
        this.activity = audio63351;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
