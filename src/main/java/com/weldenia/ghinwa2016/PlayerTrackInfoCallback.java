/*
 * Fills Audio63360's track info fields and shows dialog 2. Title and description come from the
 * item, while a null TrackInfo blanks artist, album and year. Shoutcast is blanked in every case.
 * First it removes dialog 3 and clears pendingItem and trackTask.
 */
package com.weldenia.ghinwa2016;

final class PlayerTrackInfoCallback implements TrackInfoListener {
    final Audio63360 audio;
    final AudioItem item;

    PlayerTrackInfoCallback(Audio63360 audio63360, AudioItem audioitem) {
        audio = audio63360;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        audio.removeDialog(3);
        audio.pendingItem = null;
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
        audio.trackTask = null;
        audio.showDialog(2);
    }
}
