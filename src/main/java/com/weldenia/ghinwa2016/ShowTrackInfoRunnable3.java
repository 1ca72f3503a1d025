/*
 * Opens dialog 2 for an item using only its own data: it removes dialog 3, clears the pending
 * track info and the metadata task, fills the fields, resets the scroll and sets showingTrackInfo.
 */
package com.weldenia.ghinwa2016;

final class ShowTrackInfoRunnable3 implements Runnable {
    final Audio63358 activity;
    final AudioItem item;

    ShowTrackInfoRunnable3(Audio63358 audio63358, AudioItem audioItem) {
        this.activity = audio63358;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio63358.clearPendingTrackInfo(this.activity);
        Audio63358.clearMetadataTask(this.activity);
        // Only title and description come from the item. The other fields are blanked.
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio63358.resetTrackInfoScroll(this.activity);
        // The flag is set before showDialog, which builds or prepares the dialog synchronously and
        // so sees it true.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
