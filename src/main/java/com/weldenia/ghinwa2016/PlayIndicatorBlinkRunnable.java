/*
 * Each run flips the timeCurrent view: it shows the view when inactive is true and hides it
 * otherwise, then inverts inactive. Nothing happens while timeCurrent is null.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class PlayIndicatorBlinkRunnable
        implements Runnable {

    final Audio74614 activity;

    PlayIndicatorBlinkRunnable(Audio74614 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void run() {
        if (activity.timeCurrent != null) {
            if (activity.inactive) {
                activity.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrent.setVisibility(View.INVISIBLE);
            }
            activity.inactive = !activity.inactive;
        }
    }
}
