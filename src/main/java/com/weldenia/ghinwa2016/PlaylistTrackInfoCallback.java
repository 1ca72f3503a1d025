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
     * album and year. Title and station always come from item.
     */
    @Override public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        Audio63253.clearLoadState(activity);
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
        activity.trackInfoStation = item.getStationName();
        Audio63253.updateTrackFields(activity);
        activity.showingTrackInfo = true;
        Audio63253.resetTrackInfoFields(activity);
        activity.showDialog(2);
    }
}
