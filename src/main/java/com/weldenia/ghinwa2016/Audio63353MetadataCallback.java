/*
 * Receives fetched track info for one item and opens dialog 2 with it. After removing dialog 3, it
 * clears pendingTrackItem and trackInfoTask, takes title and description from the item, and takes
 * artist, album and year from the result.
 */
package com.weldenia.ghinwa2016;

final class Audio63353MetadataCallback implements TrackInfoListener {
    final Audio63353 activity;
    final AudioItem item;

    Audio63353MetadataCallback(Audio63353 audio63353, AudioItem audioItem) {
        this.activity = audio63353;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year empty, but the dialog still opens.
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
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoTask = null;
        this.activity.showDialog(2);
    }
}
