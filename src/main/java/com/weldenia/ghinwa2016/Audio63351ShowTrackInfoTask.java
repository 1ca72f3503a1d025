/*
 * Opens dialog 2 for one item without fetched metadata. It first removes dialog 3, dismisses
 * loading and calls resetTrackInfo, then uses the item's title and URL, empties artist, album,
 * year and the shoutcast field, updates the views and sets showingTrackInfo.
 */
package com.weldenia.ghinwa2016;

final class Audio63351ShowTrackInfoTask implements Runnable {
    final Audio63351 activity;
    final AudioItem item;

    Audio63351ShowTrackInfoTask(Audio63351 audio63351, AudioItem audioItem) {
        this.activity = audio63351;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio63351.dismissLoading(this.activity);
        Audio63351.resetTrackInfo(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoUrl = this.item.getUrl();
        Audio63351.updateTrackInfoViews(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
