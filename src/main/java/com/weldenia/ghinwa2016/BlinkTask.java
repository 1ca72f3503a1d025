/*
 * Each run swaps the visibility of an Audio63251 activity's current-time view, with ready deciding
 * the next state.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class BlinkTask implements Runnable {

    final Audio63251 activity;

    BlinkTask(Audio63251 activity) {
        this.activity = activity;
    }

    @Override public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.ready) activity.currentTimeView.setVisibility(View.VISIBLE);
            else activity.currentTimeView.setVisibility(View.INVISIBLE);
            // The flag flips after it is applied, so the next run shows the opposite state. With
            // no view, ready is left unchanged.
            activity.ready = !activity.ready;
        }
    }
}
