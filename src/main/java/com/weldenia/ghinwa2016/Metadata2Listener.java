/*
 * Takes the fetched track info for one item on the Audio63263 screen and turns it into the track
 * info dialog: it removes dialog 3, fills the trackInfo fields from the result and the item,
 * clears the pending item and task, and shows dialog 2.
 */
package com.weldenia.ghinwa2016;

final class Metadata2Listener implements TrackInfoListener {
    final Audio63263 audio;
    final AudioItem item;

    Metadata2Listener(Audio63263 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        // The pending item is cleared first, so the screen no longer sees a fetch in progress for
        // it.
        this.audio.trackInfoItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank and title and
        // description taken from the item.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // The Shoutcast field is blank on this path whatever the result holds.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.showingTrackInfo = true;
        // The task is cleared only after every field is filled, right before dialog 2 is shown
        // from them.
        this.audio.trackInfoTask = null;
        this.audio.showDialog(2);
    }
}
