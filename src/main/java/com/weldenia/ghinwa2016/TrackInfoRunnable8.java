package com.weldenia.ghinwa2016;

final class TrackInfoRunnable8 implements Runnable {

    /**
     * Shows the info dialog with only the title and description. Artist, album, year and shoutcast are
     * always blank here.
     */
    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.pendingItem = null;
        audio.infoTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio92023 audio;
    final AudioItem item;

    TrackInfoRunnable8(Audio92023 audio1, AudioItem audioitem) {
        audio = audio1;
        item = audioitem;
    }
}
