/*
 * Sets the seek bar and the current time text from the audio service's position and reposts
 * progressUpdater every second while playing. Nothing happens while either the service or the seek
 * bar is null.
 */
package com.weldenia.ghinwa2016;

final class AudioProgressTask implements Runnable {
    final Audio63256 auditory;

    AudioProgressTask(Audio63256 audio) {
        auditory = audio;
    }

    public final void run() {
        if (auditory.audioService != null) {
            if (auditory.seekBar != null) {
                int i = auditory.audioService.getPosition();
                // A position of -1 shows as 0:00 instead of going through TimeFormatter.format.
                if (i != -1) {
                    auditory.seekBar.setProgress(i);
                    auditory.setCurrentTime(TimeFormatter.format(i));
                } else {
                    // The seek bar still receives the -1 position unchanged.
                    auditory.seekBar.setProgress(i);
                    auditory.setCurrentTime("0:00");
                }

                // Keep updating once a second while playback runs
                if (auditory.audioService.isPlaying()) {
                    // Because the task reposts itself only while playing, the loop ends by itself
                    // once playback pauses or stops.
                    auditory.seekBar.postDelayed(auditory.progressUpdater, 1000L);
                    return;
                }
            }
        }
    }
}
