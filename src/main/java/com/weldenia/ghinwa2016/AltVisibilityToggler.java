/*
 * Blink step for the current-time label. Each run shows or hides the label according to
 * trackInfoEnabled and then inverts that flag, so repeated runs alternate. Nothing happens while
 * the view is null.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class AltVisibilityToggler implements Runnable {

    final Audio85982 activity;

    AltVisibilityToggler(Audio85982 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.trackInfoEnabled) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.trackInfoEnabled = !activity.trackInfoEnabled;
        }
    }
}
