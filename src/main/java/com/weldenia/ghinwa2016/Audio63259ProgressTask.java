/*
 * Sets the seek bar and the elapsed time text from the audio service's position, then reposts the
 * owner's progressUpdater every second while playback continues.
 */
package com.weldenia.ghinwa2016;

final class Audio63259ProgressTask implements Runnable
{
    final Audio63259 auditory;

    Audio63259ProgressTask(Audio63259 audio)
    {
        auditory = audio;
    }

    public final void run()
    {
        if (auditory.audioService != null)
        {
            if (auditory.seekBar != null)
            {
                int i = auditory.audioService.getPosition();
                // A position of -1 is still passed to the seek bar unchanged, but the text shows
                // 0:00 instead of a formatted time.
                if (i != -1)
                {
                    auditory.seekBar.setProgress(i);
                    auditory.setTimeText(Audio63259.formatTime(i));
                } else
                {
                    auditory.seekBar.setProgress(i);
                    auditory.setTimeText("0:00");
                }
                // Keep updating once a second while playback runs
                if (auditory.audioService.isPlaying())
                {
                    auditory.seekBar.postDelayed(auditory.progressUpdater, 1000L);
                }
            } else
            {
                // When there is no seek bar, the controls are updated instead and nothing is
                // reposted.
                Audio63259.updateControls();
            }
        }
    }
}
