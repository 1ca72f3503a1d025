package com.weldenia.ghinwa2016;

/**
 * Runnable class for showing basic track details.
 */
final class ShowTrackDetailsRunnable implements Runnable {
    final Audio85977 audio;
    final AudioItem item;
    
    /**
     * Constructor.
     * @param activity Audio activity instance
     * @param track AudioItem to show details for
     */
    ShowTrackDetailsRunnable(Audio85977 activity, AudioItem track) {
        audio = activity;
        item = track;
    }

    @Override
    public void run() {
        // Only title and description come from the item; every other field is blanked after the
        // fields and track info are reset.
        audio.removeDialog(3);
        audio.pendingTrackItem = null;
        audio.pendingTask = null;
        
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        
        audio.trackInfoScrollY = 0;
        // The flag is set before showDialog(2), as in the other track info paths.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
