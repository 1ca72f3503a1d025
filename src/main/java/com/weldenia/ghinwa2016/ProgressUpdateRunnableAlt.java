/*
 * Copies the player's position to the seek bar and time text, then posts positionUpdater again
 * after 1000 ms while the service reports playing, so updates end when playback does.
 */
package com.weldenia.ghinwa2016;

final class ProgressUpdateRunnableAlt implements Runnable {
	
	final Audio74605 activity;
	
	ProgressUpdateRunnableAlt(Audio74605 activity) {
		this.activity = activity;
	}
	
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int progress = activity.audioService.getPosition();
				// For -1, setProgress still receives -1 while the text shows 0:00.
				if (progress != -1) {
					activity.seekBar.setProgress(progress);
					activity.setTimeCurrent(Audio74605.formatTime(progress));
				} else {
					activity.seekBar.setProgress(progress);
					activity.setTimeCurrent("0:00");
				}
				if (activity.audioService.isPlaying()) {
					// Re-post.
					activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
				}
			}
		}
	}
	
}
