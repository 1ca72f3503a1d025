/*
 * Relays track loading results for one item to Audio63358. Metadata goes to postTrackInfo, and on
 * error the HTML is kept in lastMetadataHtml only for codes -3 and -1.
 */
package com.weldenia.ghinwa2016;

final class TrackLoadCallback2 implements TrackLoadListener {
    final Audio63358 activity;
    final AudioItem item;

    TrackLoadCallback2(Audio63358 audio63358, AudioItem audioItem) {
        this.activity = audio63358;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(StreamMetadata metadata) {
        Audio63358.postTrackInfo(this.activity, this.item, metadata);
    }

    @Override
    public final void onError(String html, int errorCode) {
        String logMsg = "onError: " + errorCode + " for: " + html;
        // Every other code is dropped, and no branch closes a dialog or tells the user.
        switch (errorCode) {
            case -3:
            case -1:
                this.activity.lastMetadataHtml = html;
                return;
            default:
                return;
        }
    }
}
