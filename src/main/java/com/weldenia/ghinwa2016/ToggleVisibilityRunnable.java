package com.weldenia.ghinwa2016;

import android.view.View;

/**
 * Runnable that toggles the visibility of the current time view.
 */
final class ToggleVisibilityRunnable implements Runnable {
    final Audio85977 audio;
    
    /**
     * Constructor.
     * @param activity Audio activity instance
     */
    ToggleVisibilityRunnable(Audio85977 activity) {
        audio = activity;
    }

    @Override
    public void run() {
        if (audio.currentTimeView != null) {
            // recreating flips on every run, so successive runs alternate between visible and
            // invisible. A null view leaves the flag untouched.
            if (audio.recreating) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.recreating = !audio.recreating;
        }
    }
}
