package com.weldenia.ghinwa2016;

/**
 * Shows the info dialog with only the item's title and description; the artist, album, year and shoutcast
 * fields are blanked.
 */
final class TrackInfoLoadedTask implements Runnable {
    final Audio74606 audio;
    final AudioItem item;

    TrackInfoLoadedTask(Audio74606 audio, AudioItem audioitem) {
        this.audio = audio;
        item = audioitem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.infoLoadTask = null;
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
