/*
 * Fills the owning activity's track-info fields for one item and opens dialog 2. It removes dialog
 * 3 and clears pendingItem first; title and description always come from the item, artist, album
 * and year come from trackInfo or become empty strings when it is null, and the shoutcast field is
 * always blanked. infoTask is cleared just before the dialog is shown.
 */
package com.weldenia.ghinwa2016;

final class PlaybackDetailsReceiver implements TrackInfoListener {
    final Audio74609 audio;
    final AudioItem item;

    PlaybackDetailsReceiver(Audio74609 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // The fields are set first, and showingTrackInfo is set before
        // showDialog(2). The flag already reads true when the dialog opens.
        this.audio.showingTrackInfo = true;
        this.audio.infoTask = null;
        this.audio.showDialog(2);
    }
}
