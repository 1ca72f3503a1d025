package com.weldenia.ghinwa2016;

/**
 * Removes dialog 3, applies the resolved metadata and shows dialog 2. The title is set from the
 * stream URL only after the dialog is requested.
 */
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
        Audio77429.applyTrackInfo(this.playerActivity, this.track, this.result);
        Audio77429.prepareTrackInfo(this.playerActivity);
        this.playerActivity.showingTrackInfo = true;
        this.playerActivity.showDialog(2);
        Audio77429.applyTrackTitle(this.playerActivity, this.track.getStreamUrl());
    }
}
