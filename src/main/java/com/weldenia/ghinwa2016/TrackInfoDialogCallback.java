/*
 * Handles fetched track info for Audio74615. It removes dialog 3, clears the task, and fills title
 * and description from the track and artist, album and year from the result. It then resets the
 * scroll, sets showingTrackInfo, clears the stored item and shows dialog 2.
 */
package com.weldenia.ghinwa2016;

final class TrackInfoDialogCallback
        implements TrackInfoListener {
    final Audio74615 playerActivity;
    final AudioItem track;

    TrackInfoDialogCallback(Audio74615 activity, AudioItem item) {
        this.playerActivity = activity;
        this.track = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        this.playerActivity.removeDialog(3);
        Audio74615.clearTrackInfoTask(this.playerActivity);
        this.playerActivity.trackInfoTitle = this.track.getTitle();
        // A null result blanks artist, album and year to empty strings, so values from an earlier
        // track never carry over.
        if (result != null) {
            this.playerActivity.trackInfoArtist = result.getArtist();
            this.playerActivity.trackInfoAlbum = result.getAlbum();
            this.playerActivity.trackInfoYear = result.getYear();
        } else {
            this.playerActivity.trackInfoArtist = "";
            this.playerActivity.trackInfoAlbum = "";
            this.playerActivity.trackInfoYear = "";
        }
        // The shoutcast field is always emptied here, whatever the result holds.
        this.playerActivity.trackInfoShoutcast = "";
        this.playerActivity.trackInfoDescription = this.track.getDescription();
        Audio74615.resetTrackInfoScroll(this.playerActivity);
        this.playerActivity.showingTrackInfo = true;
        Audio74615.clearTrackInfoItem(this.playerActivity);
        this.playerActivity.showDialog(2);
    }
}
