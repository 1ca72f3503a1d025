/*
 * Bound to one Audio63358 and one AudioItem, it turns a track info result into the fields that
 * dialog 2 displays.
 */
package com.weldenia.ghinwa2016;

final class TrackInfoCallback5 implements TrackInfoListener {
    final Audio63358 activity;
    final AudioItem item;

    TrackInfoCallback5(Audio63358 audio63358, AudioItem audioItem) {
        this.activity = audio63358;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Swaps the loading dialog for the info dialog. A null result still opens it, with title
        // and description but empty artist, album and year.
        this.activity.removeDialog(3);
        Audio63358.clearPendingTrackInfo(this.activity);
        // The title always comes from the item, never from trackInfo.
        this.activity.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The shoutcast field is blanked on this path whatever the result holds.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio63358.resetTrackInfoScroll(this.activity);
        // showingTrackInfo and the cleared metadata task are both in place before showDialog runs,
        // since showDialog builds or prepares the dialog at once.
        this.activity.showingTrackInfo = true;
        Audio63358.clearMetadataTask(this.activity);
        this.activity.showDialog(2);
    }
}
