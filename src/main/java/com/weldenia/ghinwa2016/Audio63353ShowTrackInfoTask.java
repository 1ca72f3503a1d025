/*
 * Opens dialog 2 for one item without fetched metadata. It removes dialog 3, clears
 * pendingTrackItem and trackInfoTask, uses the item's title and description, and empties artist,
 * album, year and the shoutcast field.
 */
package com.weldenia.ghinwa2016;

final class Audio63353ShowTrackInfoTask implements Runnable {
    final Audio63353 activity;
    final AudioItem item;

    Audio63353ShowTrackInfoTask(Audio63353 audio63353, AudioItem audioItem) {
        this.activity = audio63353;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
