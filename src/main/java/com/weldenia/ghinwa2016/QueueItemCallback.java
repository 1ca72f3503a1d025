/*
 * Passes loaded metadata with this item to postTrackInfo. On error codes -3 or -1 the html
 * argument replaces lastMetadataHtml; any other code returns with no effect.
 */
package com.weldenia.ghinwa2016;

final class QueueItemCallback implements TrackLoadListener {
    final Audio74611 audio;
    final AudioItem item;

    QueueItemCallback(Audio74611 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(StreamMetadata metadata) {
        this.audio.postTrackInfo(this.item, metadata);
    }

    @Override
    public final void onError(String invalidCodeHtml, int errorCode) {
        String msg = "onError: " + errorCode + " for: " + invalidCodeHtml;
        switch (errorCode) {
            case -3:
            case -1:
                this.audio.lastMetadataHtml = invalidCodeHtml;
                return;
            default:
                return;
        }
    }
}
