/*
 * Receives the result of a track load for one item of an Audio63253 activity. On success, the item
 * and its metadata go to showTrackInfo. Error codes -3 and -1 record the failing URL in
 * lastBadHtml.
 */
package com.weldenia.ghinwa2016;

final class PlaylistCacheResultListener implements TrackLoadListener {

    final Audio63253 activity;
    final AudioItem item;

    PlaylistCacheResultListener(Audio63253 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override public final void onTrackLoaded(StreamMetadata cacheResult) {
        activity.showTrackInfo(item, cacheResult);
    }

    @Override public final void onError(String originalUrl, int errorCode) {
        final String encodedUrl = "onError: " + errorCode + " for: " + originalUrl;
        // Any other error code leaves the activity unchanged.
        switch (errorCode) {
            case -3:
            case -1:
                activity.lastBadHtml = originalUrl;
                break;
        }
    }
}
