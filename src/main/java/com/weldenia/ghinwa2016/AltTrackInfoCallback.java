/*
 * Receives fetched track info for one item, fills the activity's track info fields from it, and
 * replaces dialog 3 with dialog 2.
 */
package com.weldenia.ghinwa2016;

final class AltTrackInfoCallback implements TrackInfoListener {
	final Audio85982 audio;
	final AudioItem item;

	AltTrackInfoCallback(Audio85982 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo info) {

		audio.removeDialog(3);
		Audio85982.resetTrackInfo(audio);

		audio.trackInfoTitle = item.getTitle();
		// Null info leaves artist, album and year as empty strings. Title and URL come from the
		// item either way, and the shoutcast field is blanked on every call.
		if (info != null) {
			audio.trackInfoArtist = info.getArtist();
			audio.trackInfoAlbum = info.getAlbum();
			audio.trackInfoYear = info.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoUrl = item.getUrl();

		Audio85982.prepareTrackInfoDialog(audio);

		audio.showingTrackInfo = true;
		Audio85982.updateTrackInfoViews(audio);
		audio.showDialog(2);
	}
}
