/*
 * Receives the track info for one AudioItem, closes progress dialog 3, fills the activity's
 * trackInfo fields and opens dialog 2. Title and description always come from the item, while
 * artist, album and year come from the result.
 */
package com.weldenia.ghinwa2016;

final class PlayerTrackInfoCallback2 implements TrackInfoListener {

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        audio.removeDialog(3);
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with only the title and description set and the rest
        // blank.
        if (trackinfo != null) {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // Shoutcast is blanked on every call, whether or not a result arrived.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Set before showDialog(2); the dismiss listeners clear it again when the dialog closes.
        audio.showingTrackInfo = true;
        // Cleared so that a later cancel of dialog 3 finds no task and does nothing.
        audio.infoTask = null;
        audio.showDialog(2);
    }

    final Audio92310 audio;
    final AudioItem item;

    PlayerTrackInfoCallback2(Audio92310 audio92310, AudioItem audioitem) {
        audio = audio92310;
        item = audioitem;
    }
}
