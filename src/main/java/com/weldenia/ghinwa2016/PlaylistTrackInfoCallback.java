package com.weldenia.ghinwa2016;

final class PlaylistTrackInfoCallback implements TrackInfoListener {

    final Audio63253 activity;
    final AudioItem item;

    PlaylistTrackInfoCallback(Audio63253 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Closes dialog 3, fills the track-info fields and opens dialog 2. A null info blanks artist,
     * album and year. Title and description always come from item.
     */
    @Override public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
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
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
