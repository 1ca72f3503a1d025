/*
 * Receives fetched track info, removes dialog 3, drops the info task, fills the activity's info
 * fields from the track and the result, then prepares and shows dialog 2.
 */
package com.weldenia.ghinwa2016;

final class TrackInfoCallback implements TrackInfoListener {
    final Audio63247 activity;
    final AudioItem track;

    TrackInfoCallback(Audio63247 activity, AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        Audio63247.clearTrackInfoTask(activity);
        activity.trackInfoTitle = track.getTitle();

        // A null result blanks artist, album and year, so no values from an earlier track remain
        // in the dialog.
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
        activity.trackInfoUrl = track.getInfoUrl();

        Audio63247.prepareInfoDialog(activity);
        activity.showingTrackInfo = true;
        // The views are refreshed after prepareInfoDialog and before showDialog, so the dialog
        // opens with the new field values.
        Audio63247.refreshTrackInfoViews(activity);
        activity.showDialog(2);
    }
}
