/*
 * Forwards a loaded track's stream metadata, together with the fixed item, to
 * Audio85990.access$3700.
 */
package com.weldenia.ghinwa2016;

final class TrackPlaybackCallback2 implements TrackLoadListener {
    final Audio85990 activity;
    final AudioItem item;

    TrackPlaybackCallback2(Audio85990 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(StreamMetadata metadata) {
        Audio85990.access$3700(this.activity, this.item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String logMessage = "onError: " + errorCode + " for: " + url;
        // Codes -3 and -1 store the failing URL in errorUrl; other codes leave the activity
        // unchanged.
        switch(errorCode) {
            case -3:
            case -1:
                this.activity.errorUrl = url;
            default:
        }
    }
}
