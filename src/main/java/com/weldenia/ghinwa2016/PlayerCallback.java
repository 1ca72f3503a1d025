/*
 * Receives the outcome of loading one item for Audio85991. On success it passes that item and its
 * stream metadata to postTrackInfo. On error it may record the failing URL in the activity's
 * lastHtml field.
 */
package com.weldenia.ghinwa2016;

final class PlayerCallback implements TrackLoadListener {

    final Audio85991 audio;
    final AudioItem item;

    PlayerCallback(Audio85991 activity, AudioItem item) {
        super();
        this.audio = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(StreamMetadata m) {
        audio.postTrackInfo(item, m);
    }

    @Override
    public final void onError(String url, int what) {
        String k = "onError: " + what + " for: " + url;
        // Only error codes -1 and -3 record the URL in lastHtml; other codes are ignored.
        switch (what) {
            case -1:
            case -3:
                audio.lastHtml = url;
                break;
        }
    }
}
