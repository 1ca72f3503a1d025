/*
 * Holds the item and its fetched metadata for Audio74605. fillTrackInfo fills the track-info
 * fields, and the saved scroll position is reset. showingTrackInfo is set before showDialog(2),
 * which comes last.
 */
package com.weldenia.ghinwa2016;

/**
 * Replaces dialog 3 with dialog 2 filled from the fetched metadata.
 */
final class TrackReadyRunnable2 implements Runnable {
	
	final Audio74605 activity;
	final AudioItem item;
	final StreamMetadata result;
	
	TrackReadyRunnable2(Audio74605 activity, AudioItem item, StreamMetadata result) {
		this.activity = activity;
		this.item = item;
		this.result = result;
	}
	
	public final void run() {
		activity.removeDialog(3);
		Audio74605.fillTrackInfo(activity, item, result);
		Audio74605.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
	
}
