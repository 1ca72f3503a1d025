/*
 * Sets Audio74606's seek bar and current-time text from the service's position. While playback
 * continues, it reposts seekBarUpdater one second later.
 */
package com.weldenia.ghinwa2016;

final class ProgressUpdateTask2 implements Runnable {
    final Audio74606 audio;

    ProgressUpdateTask2(Audio74606 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int i = audio.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time, although the bar is
                // still given -1.
                if (i != -1) {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText(TimeFormatter.format(i));
                } else {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText("0:00");
                }
                // Once the service stops playing, no repost is made, so the updates stop.
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.seekBarUpdater, 1000L);
            }
        }
    }
}
