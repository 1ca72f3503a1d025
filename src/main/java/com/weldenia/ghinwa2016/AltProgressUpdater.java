/*
 * Copies the service's playback position into the seek bar and time label, then posts
 * activity.seekUpdater again after 1000 ms while the service reports playing. With no service it
 * does nothing; with no seek bar it calls updateUi instead.
 */
package com.weldenia.ghinwa2016;

final class AltProgressUpdater implements Runnable {

    final Audio85982 activity;

    AltProgressUpdater(Audio85982 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int progress = activity.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted time.
                if (progress != -1) {
                    activity.seekBar.setProgress(progress);
                    activity.setCurrentTime(Audio85982.formatTime(progress));
                } else {
                    activity.seekBar.setProgress(progress);
                    activity.setCurrentTime("0:00");
                }

                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.seekUpdater, 1000);
                }
            } else {
                Audio85982.updateUi();
            }
        }
    }
}
