package com.weldenia.ghinwa2016;

/**
 * Shows the info dialog with only the item's title and description; the artist, album, year and shoutcast
 * fields are blanked.
 */
final class PlayerTrackInfoLoadedTask implements Runnable {
    final Audio63360 audio;
    final AudioItem item;

    PlayerTrackInfoLoadedTask(Audio63360 audio, AudioItem audioitem) {
        this.audio = audio;
        item = audioitem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.pendingItem = null;
        audio.trackTask = null;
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
