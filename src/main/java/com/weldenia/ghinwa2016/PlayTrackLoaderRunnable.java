/*
 * Runs once an item's stream metadata is ready. It removes dialog id 3, applies the metadata,
 * resets the track info scroll, sets showingTrackInfo, shows dialog id 2 and passes the item's URI
 * to checkNewMessage.
 */
package com.weldenia.ghinwa2016;

final class PlayTrackLoaderRunnable
        implements Runnable {

    final Audio74615 activity;
    final AudioItem item;
    final StreamMetadata result;

    PlayTrackLoaderRunnable(Audio74615 audio, AudioItem audioItem,
                            StreamMetadata metadata) {
        super();
        activity = audio;
        item = audioItem;
        result = metadata;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio74615.applyStreamMetadata(activity, item, result);
        Audio74615.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio74615.checkNewMessage(activity, item.getUri());
    }
}
