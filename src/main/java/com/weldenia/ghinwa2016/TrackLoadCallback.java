/*
 * Passes loaded stream metadata for the track to the activity's handler. On error codes -3 and -1
 * it records the url in lastFailedUrl; every other code is ignored.
 */
package com.weldenia.ghinwa2016;

final class TrackLoadCallback implements TrackLoadListener {
    final Audio63247 activity;
    final AudioItem track;

    TrackLoadCallback(Audio63247 activity, AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onTrackLoaded(StreamMetadata metadata) {
        Audio63247.handleTrackLoaded(activity, track, metadata);
    }

    @Override
    public final void onError(String url, int error) {
        String detail = "onError: " + error + " for: " + url;

        switch (error) {
            case -3:
            case -1:
                activity.lastFailedUrl = url;
                break;
            default:
                break;
        }
    }
}
