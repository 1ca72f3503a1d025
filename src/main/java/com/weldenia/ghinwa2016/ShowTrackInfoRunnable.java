/*
 * Clears any pending info task and resets the info views before filling the fields. Only the title
 * and info url come from the track; artist, album, year and shoutcast are blanked, then dialog 2
 * is prepared and shown with showingTrackInfo set.
 */
package com.weldenia.ghinwa2016;

//Shows the track info dialog with empty metadata fields

final class ShowTrackInfoRunnable implements Runnable {
    final Audio63247 activity;
    final AudioItem track;

    ShowTrackInfoRunnable(Audio63247 activity, AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio63247.clearTrackInfoTask(activity);
        Audio63247.refreshTrackInfoViews(activity);
        activity.trackInfoTitle = track.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = track.getInfoUrl();
        Audio63247.prepareInfoDialog(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
