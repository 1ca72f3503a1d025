/*
 * Fills and shows dialog 2 on an Audio63264 screen using only the item's title and URL. It removes
 * dialog 3, clears the previous info and task, and blanks the artist, album, year and shoutcast
 * fields. It then refreshes the views and marks track info as showing.
 */
package com.weldenia.ghinwa2016;

final class PlayerTrackInfoUpdater implements Runnable {
    final Audio63264 audio;
    final AudioItem item;

    PlayerTrackInfoUpdater(Audio63264 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio63264.clearTrackInfo(audio);
        Audio63264.resetTrackInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();
        // The views are refreshed only after every field is assigned, so they never show a mix of
        // old and new values.
        Audio63264.refreshTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
