/*
 * Installs the playlists that Audio74606_PlaylistManager reports as loaded or expanded into the
 * activity, reusing the stored shuffle and repeat modes, syncing the service and binding the list.
 * A failed load triggers an expansion, and either an expanded result or an ERROR_EXPANDING error
 * stops the refresh spinner. The playlist itself comes from the manager's static
 * getCurrentPlaylist, not from the intent.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio74606 audio;

    /**
     * Creates a new instance of the {@code BroadcastReceiver} subclass.
     *
     * @param audio A reference to the activity to update
     */
    public PlaylistManagerReceiver(Audio74606 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.weldenia.ghinwa2016.Audio74606.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before audio.playlist is replaced, so it compares the service with the
            // previous playlist: true when the service has none or matched it. Example: the
            // service was playing the old copy, so after the swap it is handed the new one.
            boolean needsSync = (audio.audioService != null)
                    && ((audio.audioService.getPlaylist() == null)
                    || audio.audioService.getPlaylist().matches(audio.playlist));

            RepeatMode repeat = audio.getRepeatMode();
            PlaylistMode mode = audio.getPlaylistMode();
            Playlist loaded = Audio74606_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                audio.playlist = loaded;
                // Modes from preferences override whatever the loaded playlist carried.
                audio.playlist.setRepeatMode(repeat);
                audio.playlist.setPlaylistMode(mode);
                // Syncing first lets the service's current track carry into the new playlist
                // before the list binds, where bindPlaylistAdapter may also restart playback.
                audio.syncServicePlaylist(audio.playlist);

                // Finish preparing the ListView
                audio.bindPlaylistAdapter(audio.getListView());

                audio.updateShuffleIndicator(audio.getPlaylistMode());
                audio.updateRepeatIndicator(audio.getRepeatMode());

                // Since we now have a playlist, save the current state.

                audio.savePlaylist();
                // This also reaches a service that syncServicePlaylist left alone by returning
                // early.
                if (needsSync) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                }

                // Configure the controls for the current playlist
                audio.updateSeekBar();

                // While playback is paused, the elapsed time blinks
                if ((audio.audioService != null) && audio.isPlayingPlaylist()
                        && (audio.audioService.getState() == PlayerState.Paused)) {
                    // A paused player on this playlist restarts the blinking clock after the
                    // controls are rebuilt.
                    if (audio.progressPoller != null) {
                        audio.progressPoller.start();
                    }
                }
            }
        } else if ("com.weldenia.ghinwa2016.Audio74606.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // The saved playlist could not be loaded, so expand it again
            audio.expandPlaylist();
        } else if ("com.weldenia.ghinwa2016.Audio74606.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Handled like a load, except that the playlist is not saved and the seek bar is not
            // updated here, and the spinner stops even when no playlist arrived.
            boolean needsSync = (audio.audioService != null)
                    && ((audio.audioService.getPlaylist() == null)
                    || audio.audioService.getPlaylist().matches(audio.playlist));

            RepeatMode repeat = audio.getRepeatMode();
            PlaylistMode mode = audio.getPlaylistMode();
            Playlist expanded = Audio74606_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                audio.playlist = expanded;
                audio.playlist.setRepeatMode(repeat);
                audio.playlist.setPlaylistMode(mode);
                audio.syncServicePlaylist(audio.playlist);

                // Finish preparing the ListView
                audio.bindPlaylistAdapter(audio.getListView());

                audio.updateShuffleIndicator(audio.getPlaylistMode());
                audio.updateRepeatIndicator(audio.getRepeatMode());

                if (needsSync) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                }
            }

            audio.hideRefreshProgress();
        } else if (!"com.weldenia.ghinwa2016.Audio74606.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.weldenia.ghinwa2016.Audio74606.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches this branch, since PLAYLIST_SAVED needs no action. Only
            // ERROR_EXPANDING is acted on, and valueOf throws for an unknown status name.
            String errorStatus = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
            if (errorStatus != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);

                switch (status) {
                    case ERROR_EXPANDING:
                        // Stop the "Expanding..." progress indicator
                        audio.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
