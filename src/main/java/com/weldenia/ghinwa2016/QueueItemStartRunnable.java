/*
 * Holds one item and its fetched metadata until run; setTrackInfo copies them in before the flag
 * is set, so dialog 2 opens with the new values. infoTask and pendingTrackInfoItem are not cleared
 * here.
 */
package com.weldenia.ghinwa2016;

/**
 * Removes dialog 3, applies the fetched metadata and shows the info dialog.
 */
final class QueueItemStartRunnable implements Runnable {
    final Audio74611 audio;
    final AudioItem item;
    final StreamMetadata result;

    QueueItemStartRunnable(Audio74611 audio, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.audio = audio;
        this.item = audioItem;
        this.result = streamMetadata;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.result);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
