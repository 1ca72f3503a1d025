/*
 * Receives track info for one item and fills the activity's trackInfo fields: title and URL from
 * the item, artist, album and year from info, and an empty shoutcast field. Dialog id 3 is removed
 * first, and dialog id 2 is shown last after showingTrackInfo is set.
 */
package com.weldenia.ghinwa2016;

final class TrackInfoCallback9
        implements TrackInfoListener {

    final Audio74614 activity;
    final AudioItem item;

    TrackInfoCallback9(Audio74614 audio, AudioItem audioItem) {
        super();
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        Audio74614.access$5000(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null info leaves artist, album and year as empty strings rather than null.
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
        activity.trackInfoUrl = item.getUrl();
        Audio74614.access$4600(activity);
        activity.showingTrackInfo = true;
        Audio74614.access$5300(activity);
        activity.showDialog(2);
    }
}
