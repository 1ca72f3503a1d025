package com.weldenia.ghinwa2016;

/**
 * Shows the info dialog with only the item's title and description. Unlike the details receiver,
 * the task is dropped here before the fields are assigned.
 */
final class PlaybackItemLoadedTask implements Runnable {
    final Audio74609 audio;
    final AudioItem item;

    PlaybackItemLoadedTask(Audio74609 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.infoTask = null;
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
