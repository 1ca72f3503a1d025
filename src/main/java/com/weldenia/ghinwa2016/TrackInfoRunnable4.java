/*
 * Shows an item's track info without fetched data. It closes dialog 3 and clears the pending item
 * and info task. It then fills title and description from the item, empties the other fields,
 * resets the scroll and opens dialog 2.
 */
package com.weldenia.ghinwa2016;

final class TrackInfoRunnable4 implements Runnable {
    final Audio85978 audio;
    final AudioItem item;

    TrackInfoRunnable4(Audio85978 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {

        audio.removeDialog(3);
        Audio85978.clearPendingItem(audio);
        Audio85978.clearInfoTask(audio);

        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        Audio85978.resetTrackInfoScroll(audio);

        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
