/*
 * Load callback for one item on the Audio63263 screen: a successful load passes the stream
 * metadata to showTrackInfo with that item, and an error with code -3 or -1 stores the reported
 * string in lastBadHtml.
 */
package com.weldenia.ghinwa2016;

final class PlaybackError2Listener implements TrackLoadListener {
    final Audio63263 audio;
    final AudioItem item;

    PlaybackError2Listener(Audio63263 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(StreamMetadata streamMetadata) {
        this.audio.showTrackInfo(this.item, streamMetadata);
    }

    @Override
    public final void onError(String str, int i) {
        String message = "onError: " + i + " for: " + str;
        // Every other error code returns with no change.
        switch (i) {
            case -3:
            case -1:
                this.audio.lastBadHtml = str;
                return;
            default:
                return;
        }
    }
}
