/*
 * Handles fetched track info for Audio77429. It removes dialog 3 and clears pendingItem and
 * pendingTask. It takes title and description from the track and artist, album and year from the
 * result, or blanks them when the result is null. It then resets trackInfoScrollY to 0, sets
 * showingTrackInfo and shows dialog 2.
 */
package com.weldenia.ghinwa2016;

final class TrackInfoDialogCallbackLegacy
        implements TrackInfoListener {
    final Audio77429 playerActivity;
    final AudioItem track;

    TrackInfoDialogCallbackLegacy(Audio77429 activity, AudioItem item) {
        this.playerActivity = activity;
        this.track = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        this.playerActivity.removeDialog(3);
        this.playerActivity.pendingItem = null;
        this.playerActivity.trackInfoTitle = this.track.getTitle();
        if (result != null) {
            this.playerActivity.trackInfoArtist = result.getArtist();
            this.playerActivity.trackInfoAlbum = result.getAlbum();
            this.playerActivity.trackInfoYear = result.getYear();
        } else {
            this.playerActivity.trackInfoArtist = "";
            this.playerActivity.trackInfoAlbum = "";
            this.playerActivity.trackInfoYear = "";
        }
        // Shoutcast is blanked on every path, since TrackInfo supplies no value for it here.
        this.playerActivity.trackInfoShoutcast = "";
        this.playerActivity.trackInfoDescription = this.track.getDescription();
        this.playerActivity.trackInfoScrollY = 0;
        this.playerActivity.showingTrackInfo = true;
        this.playerActivity.pendingTask = null;
        this.playerActivity.showDialog(2);
    }
}
