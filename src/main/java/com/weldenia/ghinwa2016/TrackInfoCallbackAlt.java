package com.weldenia.ghinwa2016;

/**
 * Fills the activity's track-info fields from the callback, then swaps dialog 3 for dialog 2.
 */
final class TrackInfoCallbackAlt implements TrackInfoListener {
	
	final Audio74604 activity;
	final AudioItem item;
	
	TrackInfoCallbackAlt(Audio74604 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onInfoReceived(TrackInfo info) {
		activity.removeDialog(3);
		activity.clearTrackInfo();
		activity.trackInfoTitle = item.getTitle();
		// A null info still opens the dialog, with artist, album and year blank; title and URL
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
		activity.trackInfoUrl = item.getUrl();
		activity.updateTrackInfoViews();
		activity.showingTrackInfo = true;		
		activity.resetTrackInfoView();
		activity.showDialog(2);
	}
	
}
