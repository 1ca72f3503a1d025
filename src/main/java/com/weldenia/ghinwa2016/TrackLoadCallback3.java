/*
 * Load listener for one item: metadata goes to applyTrackMetadata together with the item, while
 * errors only record the failing URL.
 */
package com.weldenia.ghinwa2016;

final class TrackLoadCallback3 implements TrackLoadListener {
    final Audio74608 audio;
    final AudioItem item;

    TrackLoadCallback3(Audio74608 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(StreamMetadata metadata) {
        Audio74608.applyTrackMetadata(audio, item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        final String msg = "onError: " + errorCode + " for: " + url;
        // Only codes -3 and -1 store the URL in lastBad7Html; every other code is ignored.
        switch (errorCode) {
            case -3:
                audio.lastBad7Html = url;
                break;
            case -1:
                audio.lastBad7Html = url;
                break;
        }
    }
}
