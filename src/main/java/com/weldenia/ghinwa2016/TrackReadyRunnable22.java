/*
 * Opens dialog 2 for a track that has no fetched info. It removes dialog 3 and clears
 * pendingTrackItem and infoTask. It then takes the title and description from the track and blanks
 * artist, album, year and shoutcast.
 */
package com.weldenia.ghinwa2016;

final class TrackReadyRunnable22 implements Runnable {
    final Audio63254 activity;
    final AudioItem track;

    TrackReadyRunnable22(Audio63254 audio, AudioItem audioitem) {
        activity = audio;
        track = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.infoTask = null;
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
