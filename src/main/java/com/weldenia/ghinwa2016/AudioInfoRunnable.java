package com.weldenia.ghinwa2016;

final class AudioInfoRunnable implements Runnable {
    final Audio63256 auditory;
    final AudioItem track;

    AudioInfoRunnable(Audio63256 audio, AudioItem item) {
        auditory = audio;
        track = item;
    }

    /**
     * Shows dialog 2 with only the track's title and description; artist, album, year and shoutcast
     * are always empty here.
     */
    public final void run() {
        auditory.removeDialog(3);
        auditory.gettingTrackInfoItem = null;
        auditory.trackInfoTask = null;
        auditory.trackInfoTitle = track.getTitle();
        auditory.trackInfoArtist = "";
        auditory.trackInfoAlbum = "";
        auditory.trackInfoYear = "";
        auditory.trackInfoShoutcast = "";
        auditory.trackInfoDescription = track.getDescription();
        auditory.showingTrackInfo = true;
        auditory.showDialog(2);
    }
}
