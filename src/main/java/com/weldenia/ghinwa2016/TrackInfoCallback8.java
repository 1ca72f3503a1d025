/*
 * Track-info listener that fills the activity's track-info fields and then swaps dialog 3 for
 * dialog 2. Title and info URL always come from the item, while artist, album and year come from
 * the response.
 */
package com.weldenia.ghinwa2016;

final class TrackInfoCallback8 implements TrackInfoListener {

    final Audio74608 audio;
    final AudioItem item;

    TrackInfoCallback8(Audio74608 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo response) {
        audio.removeDialog(3);
        Audio74608.resetTrackInfo(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null response blanks artist, album and year instead of failing.
        if (response != null) {
            audio.trackInfoArtist = response.getArtist();
            audio.trackInfoAlbum = response.getAlbum();
            audio.trackInfoYear = response.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // Shoutcast info is always blanked here, whatever the response holds.
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getInfoUrl();
        Audio74608.refreshTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        Audio74608.clearPendingTrackInfo(audio);
        audio.showDialog(2);
    }
}
