/*
 * Shows dialog 2 for a track without any lookup result. It removes dialog 3, resets and refreshes
 * the owner's track state, and then fills only the title and description from the track.
 */
package com.weldenia.ghinwa2016;

final class Audio63259InfoRunnable implements Runnable
{
    final Audio63259 auditory;
    final AudioItem track;

    Audio63259InfoRunnable(Audio63259 audio, AudioItem audioitem)
    {
        auditory = audio;
        track = audioitem;
    }

    public final void run()
    {
        auditory.removeDialog(3);
        Audio63259.resetTrackFields(auditory);
        Audio63259.refreshDetails(auditory);
        // Artist, album, genre and comment are always empty strings on this path.
        auditory.infoTitle = track.getTitle();
        auditory.infoArtist = "";
        auditory.infoAlbum = "";
        auditory.infoGenre = "";
        auditory.infoComment = "";
        auditory.infoDescription = track.getDescription();
        Audio63259.refreshTrackDisplay(auditory);
        auditory.infoDialogShown = true;
        auditory.showDialog(2);
    }
}
