/*
 * Shows loaded track info for an item. It closes dialog 3, posts the metadata into the activity,
 * and prepares and opens dialog 2 with showingTrackInfo set. It then sets the track title from the
 * item's id.
 */
package com.weldenia.ghinwa2016;

final class PlaybackStartRunnable implements Runnable {
    final Audio85982 activity;
    final AudioItem item;
    final StreamMetadata track;

    PlaybackStartRunnable(Audio85982 activity, AudioItem item, StreamMetadata track) {
        this.activity = activity;
        this.item = item;
        this.track = track;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Audio85982.postTrackInfo(activity, item, track);

        Audio85982.prepareTrackInfoDialog(activity);

        activity.showingTrackInfo = true;
        activity.showDialog(2);

        Audio85982.setTrackTitle(activity, item.getId());
    }
}
