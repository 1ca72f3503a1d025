package com.weldenia.ghinwa2016;

final class AudioDetailsCallback implements TrackInfoListener {
    final Audio63256 auditory;
    final AudioItem track;

    AudioDetailsCallback(Audio63256 audio, AudioItem item) {
        auditory = audio;
        track = item;
    }

    /**
     * Removes dialog 3, clears the pending item, fills in the info fields, then shows dialog 2 with
     * showingTrackInfo set.
     */
    public final void onTrackInfo(TrackInfo trackinfo) {
        auditory.removeDialog(3);
        auditory.gettingTrackInfoItem = null;
        auditory.trackInfoTitle = track.getTitle();
        // A null trackinfo still shows the dialog, with artist, album and year empty.
        if (trackinfo != null) {
            auditory.trackInfoArtist = trackinfo.getArtist();
            auditory.trackInfoAlbum = trackinfo.getAlbum();
            auditory.trackInfoYear = trackinfo.getYear();
        } else {
            auditory.trackInfoArtist = "";
            auditory.trackInfoAlbum = "";
            auditory.trackInfoYear = "";
        }
        auditory.trackInfoShoutcast = "";
        auditory.trackInfoDescription = track.getDescription();
        auditory.showingTrackInfo = true;
        auditory.trackInfoTask = null;
        auditory.showDialog(2);
    }
}
