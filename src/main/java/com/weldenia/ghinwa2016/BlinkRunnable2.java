/*
 * On each run, shows or hides the activity's current-time view according to blinkVisible and then
 * flips that shared flag, so repeated posts make it blink; a null view is skipped.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
    final Audio63247 activity;

    BlinkRunnable2(Audio63247 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
