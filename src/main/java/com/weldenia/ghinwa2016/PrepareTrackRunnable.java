/*
 * Replaces dialog 3 with the track-info dialog: it fills the info fields from the given metadata,
 * prepares the dialog, sets showingTrackInfo and shows dialog 2, then starts loading more info for
 * the track's url.
 */
package com.weldenia.ghinwa2016;

final class PrepareTrackRunnable implements Runnable {
    final Audio63247 activity;
    final AudioItem track;
    final StreamMetadata trackInfo;

    PrepareTrackRunnable(Audio63247 activity, AudioItem track, StreamMetadata trackInfo) {
        this.activity = activity;
        this.track = track;
        this.trackInfo = trackInfo;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio63247.showTrackInfo(activity, track, trackInfo);
        Audio63247.prepareInfoDialog(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio63247.loadTrackInfo(activity, track.getUrl());
    }
}
