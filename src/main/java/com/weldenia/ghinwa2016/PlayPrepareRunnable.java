/*
 * Replaces dialog 3 with dialog 2 for one item: passes the item and its stream metadata to
 * access$3200, calls access$4600, sets showingTrackInfo before showing, then gives the item's URL
 * to access$4100.
 */
package com.weldenia.ghinwa2016;

final class PlayPrepareRunnable implements Runnable {
    final Audio85990 activity;
    final AudioItem item;
    final StreamMetadata listener;

    PlayPrepareRunnable(Audio85990 activity, AudioItem item, StreamMetadata listener) {
        this.activity = activity;
        this.item = item;
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio85990.access$3200(this.activity, this.item, this.listener);
        Audio85990.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio85990.access$4100(this.activity, this.item.getUrl());
    }
}
