/*
 * Passes a track load for one item to Audio63368: a result goes to showTrackInfo together with
 * that item.
 */
package com.weldenia.ghinwa2016;

final class TrackLoadListener4 implements TrackLoadListener {
	
	final Audio63368 activity;
	final AudioItem item;
	
	TrackLoadListener4(Audio63368 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackLoaded(StreamMetadata result) {
		activity.showTrackInfo(item, result);
	}

	@Override
	public final void onError(String url, int responseCode) {
		String message = "onError: "+responseCode+" for: "+url;
		// Only response codes -3 and -1 store the url in lastMetadataHtml; any other code leaves
		// it unchanged.
		switch (responseCode) {
		case -3:
			activity.lastMetadataHtml = url;
			break;
		case -1:
			activity.lastMetadataHtml = url;
			break;
		}
	}

}
