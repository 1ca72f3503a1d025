/*
 * Replaces dialog 3 with dialog 2 for a loaded track. It stores the track and metadata, resets the
 * info scroll to the top and sets showingTrackInfo. Then it calls hasNewHtml with the track's URI.
 */
package com.weldenia.ghinwa2016;

final class PlaybackCompletionRunnable
        implements Runnable {
    final Audio77429 playerActivity;
    final AudioItem track;
    final StreamMetadata result;

    PlaybackCompletionRunnable(Audio77429 activity, AudioItem item, StreamMetadata streamMetadata) {
        this.playerActivity = activity;
        this.track = item;
        this.result = streamMetadata;
    }

    @Override
    public final void run() {
        this.playerActivity.removeDialog(3);
        this.playerActivity.setTrackInfo(this.track, this.result);
        this.playerActivity.trackInfoScrollY = 0;
        this.playerActivity.showingTrackInfo = true;
        this.playerActivity.showDialog(2);
        this.playerActivity.hasNewHtml(this.track.getUri());
    }
}
