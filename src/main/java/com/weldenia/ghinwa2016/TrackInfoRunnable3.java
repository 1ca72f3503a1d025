/*
 * Fills the activity's track info from the item alone: title and URL come from it, while artist,
 * album, year and shoutcast are empty. It removes dialog id 3 and calls static helpers before
 * setting showingTrackInfo and showing dialog id 2.
 */
package com.weldenia.ghinwa2016;

final class TrackInfoRunnable3
        implements Runnable {

    final Audio74614 activity;
    final AudioItem item;

    TrackInfoRunnable3(Audio74614 audio, AudioItem audioItem) {
        super();
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio74614.access$5000(activity);
        Audio74614.access$5300(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        Audio74614.access$4600(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
