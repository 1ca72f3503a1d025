/*
 * Receives loaded track info for one Audio85992 item and shows it. It removes dialog 3, copies
 * title and description from the item and artist, album and year from the info. It then clears the
 * pending task, marks the info as showing and opens dialog 2.
 */
package com.weldenia.ghinwa2016;

final class TrackInfoCallbackSecond implements TrackInfoListener {
    final AudioItem item;
    final Audio85992 audio;

    TrackInfoCallbackSecond(Audio85992 activity, AudioItem item) {
        super();
        this.audio = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);

        audio.pendingTrackItem = null;

        audio.trackInfoTitle = item.getTitle();
        // A null info still shows the dialog, with empty artist, album and year.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.showingTrackInfo = true;

        audio.pendingTrackInfoTask = null;

        audio.showDialog(2);
    }
}
