package com.weldenia.ghinwa2016;

final class ProgressUpdateTask implements Runnable {
    final Audio63251 activity;

    ProgressUpdateTask(Audio63251 activity) {
        this.activity = activity;
    }

    /**
     * Updates the seek bar and time text. It reposts progressUpdater after 1000 ms only while
     * playing, so the loop stops on pause. Without a seek bar it does nothing and does not
     * repost.
     */
    @Override public final void run() {
        if (activity.audioService == null) return;
        if (activity.seekBar != null) {
            final int position = activity.audioService.getPosition();
            // -1 means no position: the bar still gets -1, but the text shows 0:00.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.setCurrentTimeText(Audio63251.formatTime(position));
            } else {
                activity.seekBar.setProgress(position);
                activity.setCurrentTimeText("0:00");
            }
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            }
        }
    }
}
