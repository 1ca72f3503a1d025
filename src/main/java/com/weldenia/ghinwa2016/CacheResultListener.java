/*
 * Receives the result of a track load for one item of an Audio63251 activity. On success, the item
 * and its metadata go to postTrackInfo. Error codes -3 and -1 record the failing URL in
 * lastBad7Html.
 */
package com.weldenia.ghinwa2016;

final class CacheResultListener implements TrackLoadListener {

    final Audio63251 activity;
    final AudioItem item;

    CacheResultListener(Audio63251 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override public final void onTrackLoaded(StreamMetadata cacheResult) {
        Audio63251.postTrackInfo(activity, item, cacheResult);
    }

    @Override public final void onError(String originalUrl, int errorCode) {
        final String encodedUrl = "onError: " + errorCode + " for: " + originalUrl;
        // Any other error code leaves the activity unchanged.
        switch (errorCode) {
            case -3:
            case -1:
                activity.lastBad7Html = originalUrl;
                break;
        }
    }
}
