/*
 * Passes a track load for one item to Audio74605: a result goes to the static postTrackInfo
 * together with that item.
 */
package com.weldenia.ghinwa2016;

final class TrackLoadListenerAlt implements TrackLoadListener {
	
	final Audio74605 activity;
	final AudioItem item;
	
	TrackLoadListenerAlt(Audio74605 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackLoaded(StreamMetadata result) {
		Audio74605.postTrackInfo(activity, item, result);
	}

	@Override
	public final void onError(String url, int responseCode) {
		String message = "onError: "+responseCode+" for: "+url;
		// Only response codes -3 and -1 store the url in lastBadHtml; every other code leaves the
		// field as it was.
		switch (responseCode) {
		case -3:
			activity.lastBadHtml = url;
			break;
		case -1:
			activity.lastBadHtml = url;
			break;
		}
	}

}
