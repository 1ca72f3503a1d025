package com.weldenia.ghinwa2016;

/**
 * Shows the info dialog with only the title and description; the other fields are blanked.
 * Unlike the loaded-info callback, the state reset runs before the fields are filled.
 */
final class TrackPlaybackStarter
        implements Runnable {
    final Audio74615 playerActivity;
    final AudioItem track;

    TrackPlaybackStarter(Audio74615 activity, AudioItem item) {
        this.playerActivity = activity;
        this.track = item;
    }

    @Override
    public final void run() {
        this.playerActivity.removeDialog(3);
        Audio74615.clearTrackInfoTask(this.playerActivity);
        Audio74615.clearTrackInfoItem(this.playerActivity);
        this.playerActivity.trackInfoTitle = this.track.getTitle();
        this.playerActivity.trackInfoArtist = "";
        this.playerActivity.trackInfoAlbum = "";
        this.playerActivity.trackInfoYear = "";
        this.playerActivity.trackInfoShoutcast = "";
        this.playerActivity.trackInfoDescription = this.track.getDescription();
        Audio74615.resetTrackInfoScroll(this.playerActivity);
        this.playerActivity.showingTrackInfo = true;
        this.playerActivity.showDialog(2);
    }
}
