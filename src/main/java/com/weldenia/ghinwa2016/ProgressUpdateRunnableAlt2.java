/*
 * Copies the service's playback position to the seek bar and current time label. While playing, it
 * reposts seekBarUpdater after 1000 ms, so the loop ends once playback stops. It does nothing
 * without a service or seek bar.
 */
package com.weldenia.ghinwa2016;

final class ProgressUpdateRunnableAlt2
        implements Runnable {

    final Audio74615 activity;

    ProgressUpdateRunnableAlt2(Audio74615 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 still reaches setProgress, but the label reads 0:00 instead of
                // a formatted time.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(Audio74615.formatTime(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.seekBarUpdater, 1000L);
                    return;
                }
            } else {
                return;
            }
        }
    }
}
