/*
 * Receives fetched track info for one item and shows it. It removes dialog 3 and dismisses
 * loading, then takes title and URL from the item and artist, album and year from the result. It
 * updates the views and opens dialog 2.
 */
package com.weldenia.ghinwa2016;

final class Audio63351MetadataCallback implements TrackInfoListener {
    final Audio63351 activity;
    final AudioItem item;

    Audio63351MetadataCallback(Audio63351 audio63351, AudioItem audioItem) {
        this.activity = audio63351;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audio63351.dismissLoading(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year left empty.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoUrl = this.item.getUrl();
        Audio63351.updateTrackInfoViews(this.activity);
        this.activity.showingTrackInfo = true;
        Audio63351.resetTrackInfo(this.activity);
        this.activity.showDialog(2);
    }
}
