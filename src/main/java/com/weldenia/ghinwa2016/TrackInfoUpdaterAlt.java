package com.weldenia.ghinwa2016;

/**
 * Opens dialog 2 with only the item's title and description; artist, album, year and shoutcast fields are
 * blanked.
 */
final class TrackInfoUpdaterAlt implements Runnable {
	
	final Audio74605 activity;
	final AudioItem item;
	
	TrackInfoUpdaterAlt(Audio74605 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	public final void run() {
		activity.removeDialog(3);
		Audio74605.clearTrackInfoItem(activity);
		Audio74605.clearTrackInfoTask(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio74605.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
	
}
