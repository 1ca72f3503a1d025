/*
 * Periodically moves the seek bar and time label to the service's position, and reposts itself
 * every second while the service plays.
 */
package com.weldenia.ghinwa2016;

//Periodic progress updater for seek bar

final class ProgressUpdater2 implements Runnable {
    final Audio63247 activity;

    ProgressUpdater2(Audio63247 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService == null) {
        } else if (activity.seekBar != null) {
            int pos = activity.audioService.getPosition();
            // A position of -1 is passed to the bar unchanged, and the label shows 0:00 instead of
            // formatting it.
            if (pos != -1) {
                activity.seekBar.setProgress(pos);
                String formatted = Audio63247.formatTime(pos);
                activity.setCurrentTime(formatted);
            } else {
                activity.seekBar.setProgress(pos);
                activity.setCurrentTime("0:00");
            }
            // Rescheduling happens only while playing, so updates stop after a pause or stop and
            // need another post to resume.
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            }
        } else {
            // Without a seek bar, the shared playback state is synced instead of drawing progress.
            Audio63247.syncPlaybackState();
        }
    }
}
