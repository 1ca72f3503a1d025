package com.weldenia.ghinwa2016;

/**
 * Fills the track info fields from a lookup result and then opens dialog 2 to show them.
 */
final class MetadataListener implements TrackInfoListener {
    final Audio63261 audio;
    final AudioItem item;

    MetadataListener(Audio63261 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this.audio.removeDialog(3);
        Audio63261.access$5000(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank and title and
        // URL taken from the item.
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
        this.audio.trackInfoUrl = this.item.getUrl();
        Audio63261.access$4600(this.audio);
        // Stays true until the cancel or click listener clears it.
        this.audio.showingTrackInfo = true;
        Audio63261.access$5300(this.audio);
        this.audio.showDialog(2);
    }
}
