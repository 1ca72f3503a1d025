package com.weldenia.ghinwa2016;

final class PlayerTrackInfoRunnable implements Runnable {

    /**
     * Shows the info dialog with only the title and URL. Artist, album, year and shoutcast are
     * always blank on this path.
     */
    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio92310.clearTrackInfo(audio);
        Audio92310.resetInfoState(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();
        // Views are updated before showDialog(2), so the dialog opens on these values.
        Audio92310.updateTrackInfoViews(audio);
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
