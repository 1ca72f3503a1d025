package com.weldenia.ghinwa2016;

/**
 * Fills the activity's track-info fields from the callback, then swaps dialog 3 for dialog 2.
 */
final class TrackInfoCallbackAlt implements TrackInfoListener {
	
	final Audio74605 activity;
	final AudioItem item;
	
	TrackInfoCallbackAlt(Audio74605 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		Audio74605.clearTrackInfoItem(activity);
		activity.trackInfoTitle = item.getTitle();
		// A null info still opens the dialog, with artist, album and year blank; title and description
		// always come from the item.
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio74605.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;		
		Audio74605.clearTrackInfoTask(activity);
		activity.showDialog(2);
	}
	
}
