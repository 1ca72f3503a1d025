/*
 * Shows an item's track info without fetched data. It closes dialog 3 and resets the fields, then
 * fills title and URL from the item, leaves the other fields empty, and opens dialog 2.
 */
package com.weldenia.ghinwa2016;

final class AltTrackInfoRunnable implements Runnable {
	final Audio85982 audio;
	final AudioItem item;

	AltTrackInfoRunnable(Audio85982 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void run() {

		audio.removeDialog(3);
		Audio85982.resetTrackInfo(audio);
		Audio85982.updateTrackInfoViews(audio);

		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoUrl = item.getUrl();

		Audio85982.prepareTrackInfoDialog(audio);

		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
