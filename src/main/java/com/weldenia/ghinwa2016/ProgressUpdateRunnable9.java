package com.weldenia.ghinwa2016;

final class ProgressUpdateRunnable9 implements Runnable {
    final Audio85995 activity;

    ProgressUpdateRunnable9(Audio85995 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.A();
                // A position of -1 shows 0:00 instead of a formatted time, though the bar is still
                // set with -1.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(Audio85995.formatTime(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime("0:00");
                }
                // The tick reposts itself every 1000 ms only while audioService.B() holds.
                // Otherwise updates stop until it is restarted.
                if (activity.audioService.B()) {
                    activity.seekBar.postDelayed(activity.progressTicker, 1000L);
                }
                return;
            }
            // With no seek bar, the controls are refreshed instead and no tick is scheduled.
            Audio85995 audio85995 = activity;
            Audio85995.updateControls();
        }
    }
}
