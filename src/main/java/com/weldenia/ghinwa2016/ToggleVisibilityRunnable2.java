/*
 * Flips the current-time view between visible and invisible on each run, using the activity's
 * stopped field as the phase and inverting it after each flip.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class ToggleVisibilityRunnable2 implements Runnable {

    @Override
    public final void run() {
        // With no time view the phase is left unchanged.
        if (audio.currentTimeView != null) {
            // Example: stopped true makes the view visible and sets stopped to false, so the next
            // run hides it.
            if (audio.stopped) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            Audio92310 audio92310 = audio;
            boolean flag;
            if (!audio.stopped)
                flag = true;
            else
                flag = false;
            audio92310.stopped = flag;
        }
    }

    final Audio92310 audio;

    ToggleVisibilityRunnable2(Audio92310 audio92310) {
        audio = audio92310;
    }
}
