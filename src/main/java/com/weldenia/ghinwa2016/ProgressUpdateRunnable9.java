package com.weldenia.ghinwa2016;

final class ProgressUpdateRunnable9 implements Runnable {
    final Audio63254 activity;

    ProgressUpdateRunnable9(Audio63254 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getPosition();
                // A position of -1 shows 0:00 instead of a formatted time, though the bar is still
                // set with -1.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setTimeCurrent(TimeFormatter.format(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setTimeCurrent("0:00");
                }
                // The tick reposts itself every 1000 ms only while audioService.isPlaying() holds.
                // Otherwise updates stop until it is restarted.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
                return;
            }
            // With no seek bar nothing is updated and no tick is scheduled.
            Audio63254 audio85995 = activity;
        }
    }
}
