package com.weldenia.ghinwa2016;

/**
 * Shows the track info dialog with only the item's title and URL, leaving every other field blank.
 */
final class ErrorRetryTask implements Runnable {
    final Audio63261 audio;
    final AudioItem item;

    ErrorRetryTask(Audio63261 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio63261.access$5000(this.audio);
        // Unlike MetadataListener, access$5300 runs here before the fields are filled, not after.
        Audio63261.access$5300(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoUrl = this.item.getUrl();
        Audio63261.access$4600(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
