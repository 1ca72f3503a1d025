/*
 * Shows dialog 2 for an Audio85991 item without fetched track info. After removing dialog 3 and
 * clearing the pending item and task, it fills title and description from the item, blanks the
 * other fields and marks the info as showing.
 */
package com.weldenia.ghinwa2016;

final class TrackReadyTask implements Runnable {

    final Audio85991 audio;
    final AudioItem item;

    TrackReadyTask(Audio85991 activity, AudioItem item) {
        super();
        this.audio = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);

        audio.pendingItem = null;

        audio.trackInfoTask = null;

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
