/*
 * Receives load results for an Audio63264 screen: success passes the metadata to applyTrackInfo,
 * and errors -1 and -3 keep the message in lastBadHtml.
 */
package com.weldenia.ghinwa2016;

final class TrackLoadListener2 implements TrackLoadListener {
    final Audio63264 audio;
    final AudioItem item;

    TrackLoadListener2(Audio63264 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onTrackLoaded(StreamMetadata info) {
        Audio63264.applyTrackInfo(this.audio, this.item, info);
    }

    public final void onError(String message, int errorCode) {
        String url = "onError: " + errorCode + " for: " + message;
        // Any other error code leaves lastBadHtml unchanged.
        switch(errorCode) {
        case -1:
        case -3: {
            this.audio.lastBadHtml = message;
            break;
        }
        }
    }
}
