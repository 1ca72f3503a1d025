package com.weldenia.ghinwa2016;

final class PlaylistPlayRunnable implements Runnable {

    final Audio63253 activity;
    final AudioItem item;

    PlaylistPlayRunnable(Audio63253 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Shows dialog 2 without fetched details. Fields are reset first, then only title and
     * description are filled and the rest stay empty.
     */
    @Override public final void run() {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
