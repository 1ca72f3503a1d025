package com.weldenia.ghinwa2016;

final class TrackInfoCallback2 implements TrackInfoListener {
    final Audio63251 activity;
    final AudioItem item;

    TrackInfoCallback2(Audio63251 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Closes dialog 3, fills the track-info fields and opens dialog 2. A null info blanks artist,
     * album and year. Title and station always come from item.
     */
    @Override public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        Audio63251.clearLoadState(activity);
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
        Audio63251.updateTrackFields(activity);
        activity.showingTrackInfo = true;
        Audio63251.resetTrackInfoFields(activity);
        activity.showDialog(2);
    }
}
