/*
 * Fills Audio63254's track-info fields when track info arrives and then shows dialog 2. First it
 * removes dialog 3 and clears pendingTrackItem. Title and description come from the track, artist,
 * album and year come from the info, and shoutcast is always empty. infoTask is nulled just before
 * the dialog opens.
 */
package com.weldenia.ghinwa2016;

final class TrackInfoCallback22 implements TrackInfoListener {
    final Audio63254 activity;
    final AudioItem track;

    TrackInfoCallback22(Audio63254 audio, AudioItem audioitem) {
        activity = audio;
        track = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = track.getTitle();
        // A null info still opens the dialog, with artist, album and year set to empty strings.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = track.getDescription();
        activity.showingTrackInfo = true;
        activity.infoTask = null;
        activity.showDialog(2);
    }
}
