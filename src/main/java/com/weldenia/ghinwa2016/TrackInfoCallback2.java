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
     * album and year. Title and description always come from item.
     */
    @Override public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        Audio63251.clearTrackInfoItem(activity);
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
        Audio63251.clearTrackInfoTask(activity);
        activity.showDialog(2);
    }
}
