/*
 * Fills Audio74606's track info fields and shows dialog 2. Title and description come from the
 * item, while a null TrackInfo blanks artist, album and year. Shoutcast is blanked in every case.
 * First it removes dialog 3 and clears trackInfoItem and infoLoadTask.
 */
package com.weldenia.ghinwa2016;

final class TrackInfoCallback7 implements TrackInfoListener {
    final Audio74606 audio;
    final AudioItem item;

    TrackInfoCallback7(Audio74606 audio, AudioItem audioitem) {
        this.audio = audio;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        if (trackinfo != null) {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.showingTrackInfo = true;
        audio.infoLoadTask = null;
        audio.showDialog(2);
    }
}
