package com.weldenia.ghinwa2016;

/**
 * Opens dialog 2 with only the item's title and description; artist, album, year and shoutcast fields are
 * blanked.
 */
final class TrackInfoUpdater2 implements Runnable {
	
	final Audio63368 activity;
	final AudioItem item;
	
	TrackInfoUpdater2(Audio63368 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	public final void run() {
		activity.removeDialog(3);
		activity.pendingTrackItem = null;
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
	
}
