/*
 * Shows dialog 2 on an Audio63263 screen with the item's title and description. It first removes
 * dialog 3, drops the pending item and task, and blanks the artist, album, year and shoutcast
 * fields.
 */
package com.weldenia.ghinwa2016;

final class TrackInfoUpdater implements Runnable {
    final Audio63263 audio;
    final AudioItem item;

    TrackInfoUpdater(Audio63263 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        // With trackInfoTask cleared, the screen's cancel listener later finds no task and does
        // nothing.
        audio.trackInfoItem = null;
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
