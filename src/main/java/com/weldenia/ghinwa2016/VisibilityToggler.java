/*
 * Blink step for the timeCurrent label. Each run shows or hides the label according to
 * loadingTrack and then flips that flag, so successive runs alternate. A null view skips both
 * steps.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class VisibilityToggler implements Runnable {

    final Audio85978 activity;

    VisibilityToggler(Audio85978 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.timeCurrent != null) {
            if (activity.loadingTrack) {
                activity.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrent.setVisibility(View.INVISIBLE);
            }
            activity.loadingTrack = !activity.loadingTrack;
        }
    }
}
