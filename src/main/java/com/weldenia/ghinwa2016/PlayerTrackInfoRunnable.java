package com.weldenia.ghinwa2016;

final class PlayerTrackInfoRunnable implements Runnable {

    /**
     * Shows the info dialog with only the title and description. Artist, album, year and shoutcast are
     * always blank on this path.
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

    final Audio92310 audio;
    final AudioItem item;

    PlayerTrackInfoRunnable(Audio92310 audio92310, AudioItem audioitem) {
        audio = audio92310;
        item = audioitem;
    }
}
