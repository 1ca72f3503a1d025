package com.weldenia.ghinwa2016;

final class ProgressRunnable implements Runnable {

    final Audio63253 activity;

    ProgressRunnable(Audio63253 activity) {
        this.activity = activity;
    }

    /**
     * Updates the seek bar and time text. It reposts seekUpdater after 1000 ms only while playing.
     * Without a seek bar it does nothing and does not repost.
     */
    @Override public final void run() {
        if (activity.audioService == null) return;
        if (activity.seekBar != null) {
            final int position = activity.audioService.getPosition();
            // -1 marks no position: the bar gets -1 and the text shows 0:00.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime(TimeFormatter.format(position));
            } else {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime("0:00");
            }
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
            }
        }
    }
}
