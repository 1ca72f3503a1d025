package com.weldenia.ghinwa2016;

/**
 * Replaces dialog 3 with dialog 2 filled from the fetched metadata, then passes the item's key to
 * setTrackTitle.
 */
final class TrackReadyRunnable2 implements Runnable {
	
	final Audio74604 activity;
	final AudioItem item;
	final StreamMetadata result;
	
	TrackReadyRunnable2(Audio74604 activity, AudioItem item, StreamMetadata result) {
		this.activity = activity;
		this.item = item;
		this.result = result;
	}
	
	public final void run() {
		activity.removeDialog(3);
		activity.showTrackInfo(item, result);
		activity.updateTrackInfoViews();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		activity.setTrackTitle(item.getKey());
	}
	
}
