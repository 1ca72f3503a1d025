/*
 * Shows track info built from the item alone: dialog 3 is removed, info is reset, pending info is
 * cleared, title and info URL are copied, and dialog 2 is opened.
 */
package com.weldenia.ghinwa2016;

final class TrackInfoRunnable2 implements Runnable {
    final Audio74608 audio;
    final AudioItem item;

    TrackInfoRunnable2(Audio74608 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio74608.resetTrackInfo(audio);
        Audio74608.clearPendingTrackInfo(audio);
        audio.trackInfoTitle = item.getTitle();
        // Fields with no source here are blanked, so values from an earlier track are not shown.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getInfoUrl();
        Audio74608.refreshTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
