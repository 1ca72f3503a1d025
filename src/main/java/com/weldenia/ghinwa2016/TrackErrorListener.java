/*
 * Receives the result of loading one item. On success, the item and its metadata go to
 * postTrackInfo. Errors with code -3 or -1 store the string in lastPageHtml, and any other code is
 * ignored.
 */
package com.weldenia.ghinwa2016;

final class TrackErrorListener implements TrackLoadListener {
	final Audio85993 activity;
	final AudioItem item;
	
	TrackErrorListener(Audio85993 audio85993, AudioItem audioitem) {
	    activity = audio85993;
	    item = audioitem;
	}
	
	public final void onTrackLoaded(StreamMetadata streammetadata) {
	    activity.postTrackInfo(item, streammetadata);
	}

	public final void onError(String s, int i) {
		  String message = (new StringBuilder()).append("onError: ").append(i).append(" for: ").append(s).toString();
		  switch (i) {
	      case -3:
	      case -1:
	    	  activity.lastPageHtml = s;
	    	  return;
		  }
		}
}
