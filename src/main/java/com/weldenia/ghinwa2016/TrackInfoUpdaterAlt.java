package com.weldenia.ghinwa2016;

/**
 * Opens dialog 2 with only the item's title and URL; artist, album, year and shoutcast fields are
 * blanked.
 */
final class TrackInfoUpdaterAlt implements Runnable {
	
	final Audio74604 activity;
	final AudioItem item;
	
	TrackInfoUpdaterAlt(Audio74604 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	public final void run() {
		activity.removeDialog(3);
		activity.clearTrackInfo();
		activity.resetTrackInfoView();
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = item.getUrl();
		activity.updateTrackInfoViews();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
	
}
