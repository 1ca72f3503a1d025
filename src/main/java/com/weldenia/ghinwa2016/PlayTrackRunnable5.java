package com.weldenia.ghinwa2016;

/**
 * Runnable class for showing the track info dialog once stream metadata is available.
 */
final class PlayTrackRunnable5 implements Runnable {
    final Audio85977 audio;
    final AudioItem item;
    final StreamMetadata info;
    
    /**
     * Constructor.
     * @param activity Audio activity instance
     * @param track AudioItem to show
     * @param metadata StreamMetadata object
     */
    PlayTrackRunnable5(Audio85977 activity, AudioItem track, StreamMetadata metadata) {
        audio = activity;
        item = track;
        info = metadata;
    }

    @Override
    public void run() {
        // Dialog 3 is removed before the stream metadata is applied and dialog 2 is shown.
        audio.removeDialog(3);
        
        audio.applyTrackMetadata(item, info);
        audio.trackInfoScrollY = 0;
        
        // The flag is set before showDialog(2). The ResetFlag listeners clear it when that dialog
        // is cancelled or a button is clicked.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        
        // The stream URI is checked against lastHtml only after the dialog is up.
        audio.isDifferentFromLastHtml(item.getUri());
    }
}
