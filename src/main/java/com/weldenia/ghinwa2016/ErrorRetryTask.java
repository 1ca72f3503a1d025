package com.weldenia.ghinwa2016;

/**
 * Shows the track info dialog with only the item's title and description, leaving every other field blank.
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
        this.audio.pendingItem = null;
        // Unlike MetadataListener, the task is dropped here before the fields are filled, not after.
        this.audio.metadataTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
