package com.weldenia.ghinwa2016;

final class TrackInfoRunnable8 implements Runnable {

    /**
     * Shows the info dialog with only the title and URL. Artist, album, year and shoutcast are
     * always blank here.
     */
    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio92023.clearTrackInfo(audio);
        Audio92023.resetInfoState(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();
        // Views are updated before showDialog(2), so the dialog opens on these values.
        Audio92023.updateTrackInfoViews(audio);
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
