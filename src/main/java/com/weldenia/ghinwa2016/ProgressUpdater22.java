/*
 * Copies the player's position into the seek bar and time label. While playing, it posts
 * activity.progressTicker one second later, so updates repeat during playback and stop once it
 * ends.
 */
package com.weldenia.ghinwa2016;

final class ProgressUpdater22 implements Runnable {
	final Audio85994 activity;

	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int position = activity.audioService.getPosition();
				// A position of -1 still goes to setProgress, but the label shows 0:00 rather than
				// a formatted time.
				if (position != -1) {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(Audio85994.formatTime(position));
				} else {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime("0:00");
				}
				if(activity.audioService.isPlaying()){
					activity.seekBar.postDelayed(activity.progressTicker, 1000L);
				}
			}
		}
	}

	ProgressUpdater22(Audio85994 audio85994) {
		activity = audio85994;
	}
}
