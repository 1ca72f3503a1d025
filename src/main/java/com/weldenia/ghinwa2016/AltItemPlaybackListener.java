/*
 * Track-load callback bound to one activity and item. A successful load passes the metadata to
 * loadTrackInfo, and an error of type -3 or -1 records the failing URL in lastFetchedHtml.
 */
package com.weldenia.ghinwa2016;

final class AltItemPlaybackListener implements TrackLoadListener {
	final Audio85982 audio;
	final AudioItem item;

	AltItemPlaybackListener(Audio85982 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void onLoaded(StreamMetadata metadata) {
		Audio85982.loadTrackInfo(audio, item, metadata);
	}

	@Override
	public void onError(String url, int errorType) {
		String message = "onError: " + errorType + " for: " + url;
		switch (errorType) {
		case -3:
		case -1:
			audio.lastFetchedHtml = url;
		default:
			break;
		}
	}
}
