/*
 * Track-load callback for one item of Audio85978. Loaded metadata goes to postTrackInfo together
 * with the item. Error types -3 and -1 store the failing URL in lastBad7Html, and other errors are
 * ignored.
 */
package com.weldenia.ghinwa2016;

final class ItemPlaybackListener implements TrackLoadListener {
    final Audio85978 audio;
    final AudioItem item;

    ItemPlaybackListener(Audio85978 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(StreamMetadata metadata) {
        Audio85978.postTrackInfo(audio, item, metadata);
    }

    @Override
    public void onError(String url, int errorType) {
        String message = "onError: " + errorType + " for: " + url;
        switch (errorType) {
            case -3:
            case -1:
                audio.lastBad7Html = url;
            default:
                break;
        }
    }
}
