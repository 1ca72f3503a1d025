/*
 * Copies the service's playback position into the seek bar and current-time label, then posts
 * activity.seekRunnable again after 1000 ms while the service reports playing. With no service or
 * no seek bar it does nothing.
 */
package com.weldenia.ghinwa2016;

final class ProgressUpdater5 implements Runnable {

    final Audio85978 activity;

    ProgressUpdater5(Audio85978 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int progress = activity.audioService.getPosition();
                // A position of -1 still reaches the seek bar, but the label shows 0:00 rather
                // than a formatted time.
                if (progress != -1) {
                    activity.seekBar.setProgress(progress);
                    activity.setCurrentTime(Audio85978.formatTime(progress));
                } else {
                    activity.seekBar.setProgress(progress);
                    activity.setCurrentTime("0:00");
                }

                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.seekRunnable, 1000);
                }
            }
        }
    }
}
