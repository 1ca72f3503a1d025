package com.weldenia.ghinwa2016;

/**
 * TrackInfoListener for showing the track info dialog.
 */
final class TrackInfoCallback10 implements TrackInfoListener {
    final Audio85977 audio;
    final AudioItem item;
    
    /**
     * Constructor.
     * @param activity Audio activity instance
     * @param track AudioItem to show info for
     */
    TrackInfoCallback10(Audio85977 activity, AudioItem track) {
        audio = activity;
        item = track;
    }

    @Override
    public void onTrackInfo(TrackInfo metadata) {
        audio.removeDialog(3);
        audio.pendingTrackItem = null;
        
        audio.trackInfoTitle = item.getTitle();
        
        // Null metadata blanks artist, album and year. Title and description always come from the
        // item, and the Shoutcast field is always blank.
        if (metadata != null) {
            audio.trackInfoArtist = metadata.getArtist();
            audio.trackInfoAlbum = metadata.getAlbum();
            audio.trackInfoYear = metadata.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        
        audio.trackInfoScrollY = 0;
        // The flag is set before showDialog(2), matching the ResetFlag listeners that clear it.
        audio.showingTrackInfo = true;
        audio.pendingTask = null;
        audio.showDialog(2);
    }
}
