/*
 * Receives the outcome of a track load for Audio74615. A success passes the stored track and the
 * metadata to Audio74615.postTrackInfo. Error codes -1 and -3 store the failing URL in
 * lastBadHtml; any other code changes nothing.
 */
package com.weldenia.ghinwa2016;

final class PlaybackResultRelay
        implements TrackLoadListener {
    final Audio74615 playerActivity;
    final AudioItem track;

    PlaybackResultRelay(Audio74615 activity, AudioItem item) {
        this.playerActivity = activity;
        this.track = item;
    }

    @Override
    public final void onTrackLoaded(StreamMetadata result) {
        Audio74615.postTrackInfo(this.playerActivity, this.track, result);
    }

    @Override
    public final void onError(String streamURL, int errorCode) {
        StringBuilder errorBuilder = new StringBuilder();
        errorBuilder.append("onError: ");
        errorBuilder.append(errorCode);
        errorBuilder.append(" for: ");
        errorBuilder.append(streamURL);
        String error = errorBuilder.toString();
        switch (errorCode) {
            case -1:
            case -3: {
                this.playerActivity.lastBadHtml = streamURL;
                break;
            }
        }
    }
}
