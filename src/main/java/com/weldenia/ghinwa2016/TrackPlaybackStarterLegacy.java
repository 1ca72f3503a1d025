/*
 * Shows the info dialog for a track in Audio77429 without fetched details. After dialog 3 is
 * removed and pendingItem and pendingTask are cleared, only title and description come from the
 * track. Artist, album, year and shoutcast are blanked, the scroll goes back to 0 and dialog 2
 * opens.
 */
package com.weldenia.ghinwa2016;

final class TrackPlaybackStarterLegacy
        implements Runnable {
    final Audio77429 playerActivity;
    final AudioItem track;

    TrackPlaybackStarterLegacy(Audio77429 activity, AudioItem item) {
        this.playerActivity = activity;
        this.track = item;
    }

    @Override
    public final void run() {
        this.playerActivity.removeDialog(3);
        this.playerActivity.pendingItem = null;
        this.playerActivity.pendingTask = null;
        this.playerActivity.trackInfoTitle = this.track.getTitle();
        this.playerActivity.trackInfoArtist = "";
        this.playerActivity.trackInfoAlbum = "";
        this.playerActivity.trackInfoYear = "";
        this.playerActivity.trackInfoShoutcast = "";
        this.playerActivity.trackInfoDescription = this.track.getDescription();
        this.playerActivity.trackInfoScrollY = 0;
        this.playerActivity.showingTrackInfo = true;
        this.playerActivity.showDialog(2);
    }
}
