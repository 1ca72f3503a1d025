package com.weldenia.ghinwa2016;

/**
 * Opens dialog 2 with only the title and description taken from the track. Artist, album, year and
 * shoutcast are always empty.
 */
final class TrackReadyRunnable3 implements Runnable {
    final Audio85994 activity;
    final AudioItem track;

    TrackReadyRunnable3(Audio85994 audio, AudioItem item) {
        activity = audio;
        track = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown.
        activity.removeDialog(3);
        Audio85994.clearPendingItem(activity);
        Audio85994.clearLoadTask(activity);
        activity.trackInfoTitle = track.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = track.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
