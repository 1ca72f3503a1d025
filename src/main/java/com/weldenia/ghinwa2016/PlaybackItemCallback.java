/*
 * Forwards loaded metadata together with this item to onTrackInfoLoaded. On error codes -3 and -1
 * the html argument is stored in lastBad7Html, replacing any earlier value.
 */
package com.weldenia.ghinwa2016;

/**
 * Load listener for one playlist item. Metadata goes to the activity through onTrackInfoLoaded.
 */
final class PlaybackItemCallback implements TrackLoadListener {
    final Audio74609 audio;
    final AudioItem item;

    PlaybackItemCallback(Audio74609 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(StreamMetadata metadata) {
        this.audio.onTrackInfoLoaded(this.item, metadata);
    }

    @Override
    public final void onError(String invalidCodeHtml, int errorCode) {
        String errorMsg = "onError: " + errorCode + " for: " + invalidCodeHtml;
        // Every other code returns without touching the activity.
        switch (errorCode) {
            case -3:
            case -1:
                this.audio.lastBad7Html = invalidCodeHtml;
                return;
            default:
                return;
        }
    }
}
