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
        // Only title and source come from the item; every other field is blanked after the fields
        // and track info are reset.
        audio.removeDialog(3);
        Audio85977.clearTrackFields(audio);
        Audio85977.resetTrackInfo(audio);
        
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoSource = item.getSource();
        
        Audio85977.showTrackFields(audio);
        // The flag is set before showDialog(2), as in the other track info paths.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
