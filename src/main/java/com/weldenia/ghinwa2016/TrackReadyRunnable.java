/*
 * Removes dialog 3, fills the screen's track info from the item and its stream metadata, shows
 * dialog 2 and then plays the item's playlist position.
 */
package com.weldenia.ghinwa2016;

final class TrackReadyRunnable
        implements Runnable
{
    final Audio63245 audio;
    final AudioItem item;
    final StreamMetadata playbackTrack;

    TrackReadyRunnable(Audio63245 audio, AudioItem item, StreamMetadata track)
    {
        this.audio = audio;
        this.item = item;
        this.playbackTrack = track;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.setTrackInfo(item, playbackTrack);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        // Playback starts only after the dialog is requested; the index comes from audio.playlist
        // at run time.
        audio.playTrackAt(audio.playlist.indexOf(item));
    }
}
