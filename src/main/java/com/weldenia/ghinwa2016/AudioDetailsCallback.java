package com.weldenia.ghinwa2016;

final class AudioDetailsCallback implements TrackInfoListener {
    final Audio63258 auditory;
    final AudioItem track;

    AudioDetailsCallback(Audio63258 audio, AudioItem item) {
        auditory = audio;
        track = item;
    }

    /**
     * Removes dialog 3, resets the info fields and fills them in, then shows dialog 2 with
     * infoDialogShown set.
     */
    public final void onTrackInfo(TrackInfo trackinfo) {
        auditory.removeDialog(3);
        Audio63258.resetTrackFields(auditory);
        auditory.infoTitle = track.getTitle();
        // A null trackinfo still shows the dialog, with artist, album and genre empty.
        if (trackinfo != null) {
            auditory.infoArtist = trackinfo.getArtist();
            auditory.infoAlbum = trackinfo.getAlbum();
            auditory.infoGenre = trackinfo.getGenre();
        } else {
            auditory.infoArtist = "";
            auditory.infoAlbum = "";
            auditory.infoGenre = "";
        }
        auditory.infoComment = "";
        auditory.infoDescription = track.getDescription();
        Audio63258.refreshTrackDisplay(auditory);
        auditory.infoDialogShown = true;
        Audio63258.refreshDetails(auditory);
        auditory.showDialog(2);
    }
}
