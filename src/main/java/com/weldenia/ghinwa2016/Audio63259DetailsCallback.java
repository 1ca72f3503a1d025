/*
 * Takes the result of a track info lookup for the stored track. It removes dialog 3 and resets the
 * owner's track fields, fills the info fields from the track and the returned TrackInfo, and then
 * shows dialog 2 with infoDialogShown set.
 */
package com.weldenia.ghinwa2016;

final class Audio63259DetailsCallback implements TrackInfoListener
{
    final Audio63259 auditory;
    final AudioItem track;

    Audio63259DetailsCallback(Audio63259 audio, AudioItem audioitem)
    {
        auditory = audio;
        track = audioitem;
    }

    public final void onTrackInfo(TrackInfo trackinfo)
    {
        auditory.removeDialog(3);
        Audio63259.resetTrackFields(auditory);
        auditory.infoTitle = track.getTitle();
        // A null trackinfo still shows dialog 2, with artist, album and genre set to empty
        // strings.
        if (trackinfo != null)
        {
            auditory.infoArtist = trackinfo.getArtist();
            auditory.infoAlbum = trackinfo.getAlbum();
            auditory.infoGenre = trackinfo.getGenre();
        } else
        {
            auditory.infoArtist = "";
            auditory.infoAlbum = "";
            auditory.infoGenre = "";
        }
        // The comment field is always cleared on this path; nothing supplies a value for it.
        auditory.infoComment = "";
        auditory.infoDescription = track.getDescription();
        Audio63259.refreshTrackDisplay(auditory);
        auditory.infoDialogShown = true;
        Audio63259.refreshDetails(auditory);
        auditory.showDialog(2);
    }
}
