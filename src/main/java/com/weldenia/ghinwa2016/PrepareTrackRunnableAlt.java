/*
 * Replaces dialog 3 with dialog 2, filled from the given metadata and marked as showing, then
 * starts playing the same track.
 */
package com.weldenia.ghinwa2016;

final class PrepareTrackRunnableAlt implements Runnable {
    final Audio63251 activity;
    final AudioItem track;
    final StreamMetadata trackInfo;

    PrepareTrackRunnableAlt(Audio63251 activity, AudioItem track, StreamMetadata trackInfo) {
        this.activity = activity;
        this.track = track;
        this.trackInfo = trackInfo;
    }

    @Override
    public final void run() {
        // Shows the dialog from the given metadata, then plays the track.
        activity.removeDialog(3);
        Audio63251.fillTrackInfo(activity, track, trackInfo);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // The position is looked up from the track object at run time, so it follows the track's
        // current place in the list.
        activity.playTrackAt(activity.playlist.indexOf(track));
    }
}
