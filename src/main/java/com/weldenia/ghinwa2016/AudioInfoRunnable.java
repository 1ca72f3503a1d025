package com.weldenia.ghinwa2016;

final class AudioInfoRunnable implements Runnable {
    final Audio63258 auditory;
    final AudioItem track;

    AudioInfoRunnable(Audio63258 audio, AudioItem item) {
        auditory = audio;
        track = item;
    }

    /**
     * Shows dialog 2 with only the track's title and description; artist, album, genre and comment
     * are always empty here.
     */
    public final void run() {
        auditory.removeDialog(3);
        Audio63258.resetTrackFields(auditory);
        Audio63258.refreshDetails(auditory);
        auditory.infoTitle = track.getTitle();
        auditory.infoArtist = "";
        auditory.infoAlbum = "";
        auditory.infoGenre = "";
        auditory.infoComment = "";
        auditory.infoDescription = track.getDescription();
        Audio63258.refreshTrackDisplay(auditory);
        auditory.infoDialogShown = true;
        auditory.showDialog(2);
    }
}
