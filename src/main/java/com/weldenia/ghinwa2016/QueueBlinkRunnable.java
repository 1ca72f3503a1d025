/*
 * Uses trackingEnabled as the phase of a visibility toggle on the activity's current-time view; a
 * null view makes the run a no-op. It posts nothing itself, so repeats come from whoever schedules
 * it.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class QueueBlinkRunnable implements Runnable {
    final Audio74611 audio;

    QueueBlinkRunnable(Audio74611 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        boolean z = false;
        if (this.audio.timeCurrentView != null) {
            // Alternates the time view between visible and invisible on each run
            if (this.audio.trackingEnabled) {
                this.audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            Audio74611 audio74611 = this.audio;
            // Negates trackingEnabled: a true flag shows the view and becomes false, so the next
            // run hides it.
            if (!this.audio.trackingEnabled) {
                z = true;
            }
            audio74611.trackingEnabled = z;
        }
    }
}
