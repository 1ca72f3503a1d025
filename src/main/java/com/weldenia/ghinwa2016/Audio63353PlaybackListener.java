/*
 * Passes loaded stream metadata for one item to the activity's postTrackInfo. On an error code of
 * -1 or -3, it stores the failing string in lastBadHtml; any other code changes nothing.
 */
package com.weldenia.ghinwa2016;

final class Audio63353PlaybackListener implements TrackLoadListener {
    final Audio63353 activity;
    final AudioItem item;

    Audio63353PlaybackListener(Audio63353 audio63353, AudioItem audioItem) {
        this.activity = audio63353;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(StreamMetadata streamMetadata) {
        this.activity.postTrackInfo(this.item, streamMetadata);
    }

    @Override
    public final void onError(String str, int i) {
        String str2 = "onError: " + i + " for: " + str;
        switch (i) {
            case -3:
            case -1:
                this.activity.lastBadHtml = str;
                return;
            default:
                return;
        }
    }
}
