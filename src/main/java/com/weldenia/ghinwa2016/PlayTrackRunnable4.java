package com.weldenia.ghinwa2016;

final class PlayTrackRunnable4
        implements Runnable {

    final Audio63256 activity;
    final AudioItem item;
    final StreamMetadata result;

    PlayTrackRunnable4(Audio63256 audio, AudioItem audioItem,
                       StreamMetadata metadata) {
        super();
        activity = audio;
        item = audioItem;
        result = metadata;
    }

    /**
     * Runs once stream metadata is ready. It closes dialog 3, sets showingTrackInfo before showing
     * dialog 2, then plays the item.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, result);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.playTrack(activity.playlist.indexOf(item));
    }
}
