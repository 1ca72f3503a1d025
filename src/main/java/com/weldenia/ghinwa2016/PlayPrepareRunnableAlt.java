/*
 * Holds an Audio85991 activity, an item and that item's stream metadata so a later run can show
 * the metadata and start the item.
 */
package com.weldenia.ghinwa2016;

final class PlayPrepareRunnableAlt implements Runnable {
    final Audio85991 activity;
    final AudioItem item;
    final StreamMetadata listener;

    PlayPrepareRunnableAlt(Audio85991 activity, AudioItem item, StreamMetadata listener) {
        this.activity = activity;
        this.item = item;
        this.listener = listener;
    }

    /**
     * Swaps dialog 3 for dialog 2. showingTrackInfo is set before showDialog(2), and the item is
     * played afterwards.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.showStreamMetadata(this.item, this.listener);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        // The track is located by position, taken from indexOf on the activity's playlist as it is
        // when run, not when the runnable was built.
        this.activity.playTrackAt(this.activity.playlist.indexOf(this.item));
    }
}
