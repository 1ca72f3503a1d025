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
        this.audio.clearInfoRequest();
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
        this.audio.trackInfoUrl = this.item.getUrl();
        // The fields are set before prepareInfoDialog, and showingTrackInfo is set before
        // showDialog(2). The flag already reads true when the dialog opens.
        this.audio.prepareInfoDialog();
        this.audio.showingTrackInfo = true;
        this.audio.resetTrackInfoFields();
        this.audio.showDialog(2);
    }
}
