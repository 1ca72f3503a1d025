package com.weldenia.ghinwa2016;

final class PlaylistPlayRunnable implements Runnable {

    final Audio63253 activity;
    final AudioItem item;

    PlaylistPlayRunnable(Audio63253 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Shows dialog 2 without fetched details. Fields are reset first, then only title and station
     * are filled and the rest stay empty.
     */
    @Override public final void run() {
        activity.removeDialog(3);
        Audio63253.clearLoadState(activity);
        Audio63253.resetTrackInfoFields(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoStation = item.getStationName();
        Audio63253.updateTrackFields(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
