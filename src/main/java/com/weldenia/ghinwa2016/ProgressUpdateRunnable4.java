/*
 * Copies the service position to the seek bar and time label, then reposts itself one second later
 * while the service reports playing. The loop ends on its own once playback stops.
 */
package com.weldenia.ghinwa2016;

final class ProgressUpdateRunnable4 implements Runnable {


		final Audio63363 audio;

		ProgressUpdateRunnable4(Audio63363 audio) {
			this.audio = audio;
		}

		public final void run() {
			int position;

			if (audio.audioService != null) {
				if (audio.seekBar != null) {
					position = audio.audioService.getPosition();

					if (position != -1) {
						audio.seekBar.setProgress(position);
						audio.setCurrentTime(TimeFormatter.format(position));

					} else {
						// A position of -1 still goes to setProgress, while the label shows 0:00
						// instead of a formatted time.
						audio.seekBar.setProgress(position);
						audio.setCurrentTime("0:00");
					}

					if (audio.audioService.isPlaying() == true) {
						audio.seekBar.postDelayed(audio.progressRunnable, 1000);
					}

				}
			}
		}
	}
