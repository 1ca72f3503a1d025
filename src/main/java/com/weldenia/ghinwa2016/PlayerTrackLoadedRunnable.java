/*
 * Once stream metadata for an item arrives, this runnable removes dialog 3 from an Audio63351
 * screen and fills its track info from the item and metadata. It then refreshes the views, shows
 * dialog 2 and sets the title from the item's id.
 */
package com.weldenia.ghinwa2016;

final class PlayerTrackLoadedRunnable implements Runnable {
    final Audio63351 audio;
    final AudioItem item;
    final StreamMetadata callback;

    PlayerTrackLoadedRunnable(Audio63351 audio, AudioItem item, StreamMetadata metadata) {
        this.audio = audio;
        this.item = item;
        this.callback = metadata;
    }

    public final void run() {
        audio.removeDialog(3);
        Audio63351.showTrackInfo(audio, item, callback);
        Audio63351.refreshTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio63351.setTrackTitle(audio, item.getId());
    }
}
