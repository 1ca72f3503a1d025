/*
 * Each run flips the current-time view between visible and invisible, using trackInfoLoading as
 * the phase, so repeated runs make it blink.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class BlinkRunnable6 implements Runnable {
    final Audio63358 activity;

    BlinkRunnable6(Audio63358 audio63358) {
        this.activity = audio63358;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.trackInfoLoading) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // A null view leaves the flag unchanged, so the phase resumes where it stopped.
            this.activity.trackInfoLoading = !this.activity.trackInfoLoading;
        }
    }
}
