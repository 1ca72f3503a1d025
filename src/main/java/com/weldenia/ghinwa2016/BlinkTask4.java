/*
 * Toggles the current-time view between visible and invisible on each run, using the activity's
 * hasCompletedStart flag as the phase.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class BlinkTask4 implements Runnable {

    final Audio85992 audio;

    BlinkTask4(Audio85992 activity) {
        super();
        this.audio = activity;

    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.hasCompletedStart) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipping the flag makes the next run take the other branch.
            audio.hasCompletedStart = !audio.hasCompletedStart;
        }
    }
}
