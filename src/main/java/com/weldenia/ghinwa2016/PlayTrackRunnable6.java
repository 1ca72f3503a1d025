package com.weldenia.ghinwa2016;

/**
 * Runnable class for showing the track info dialog once stream metadata is available.
 */
final class PlayTrackRunnable6 implements Runnable {
    final Audio85978 audio;
    final AudioItem item;
    final StreamMetadata info;
    
    /**
     * Constructor.
     * @param activity Audio activity instance
     * @param track AudioItem to show
     * @param metadata StreamMetadata object
     */
    PlayTrackRunnable6(Audio85978 activity, AudioItem track, StreamMetadata metadata) {
        audio = activity;
        item = track;
        info = metadata;
    }

    @Override
    public void run() {
        // Dialog 3 is removed before the stream metadata is applied and dialog 2 is shown.
        audio.removeDialog(3);
        
        Audio85978.setTrackInfo(audio, item, info);
        Audio85978.resetTrackInfoScroll(audio);
        
        // The flag is set before showDialog(2). The ResetFlag listeners clear it when that dialog
        // is cancelled or a button is clicked.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        
        // The stream uri is checked against lastBad7Html only after the dialog is up.
        Audio85978.isNewHtml(audio, item.getUri());
    }
}
