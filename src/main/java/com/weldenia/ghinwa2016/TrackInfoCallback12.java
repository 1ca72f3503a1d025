package com.weldenia.ghinwa2016;

/**
 * Fills the track-info fields from the item and the fetched info, then swaps dialog 3 for dialog
 * 2.
 */
final class TrackInfoCallback12 implements TrackInfoListener {
    final AudioItem item;
    final Audio85991 audio;

    TrackInfoCallback12(Audio85991 activity, AudioItem item) {
        super();
        this.audio = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);

        Audio85991.access$5000(audio);

        audio.trackInfoTitle = item.getTitle();
        // A null info leaves artist, album and year as empty strings, never null.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // The shoutcast field is always cleared here.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio85991.access$4600(audio);
        audio.showingTrackInfo = true;


        Audio85991.access$5300(audio);

        audio.showDialog(2);
    }
}
