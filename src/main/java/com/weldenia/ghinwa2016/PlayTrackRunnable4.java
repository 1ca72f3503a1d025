package com.weldenia.ghinwa2016;

final class PlayTrackRunnable4
        implements Runnable {

    final Audio74614 activity;
    final AudioItem item;
    final StreamMetadata result;

    PlayTrackRunnable4(Audio74614 audio, AudioItem audioItem,
                       StreamMetadata metadata) {
        super();
        activity = audio;
        item = audioItem;
        result = metadata;
    }

    /**
     * Runs once stream metadata is ready. It closes dialog 3, sets showingTrackInfo before showing
     * dialog 2, then passes the item's id on.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio74614.access$3200(activity, item, result);
        Audio74614.access$4600(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio74614.access$4100(activity, item.getId());
    }
}
