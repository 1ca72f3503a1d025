/*
 * Binding callback for the player service on the Audio63263 screen. On connect it stores the
 * service, marks it connected, refreshes the seek bar and starts the controls fader if playback is
 * paused; then it reconciles playlists: a non-empty service playlist replaces the screen's only
 * when sameAs holds, while an empty or null one is given the screen's list. In both sharing cases
 * it refreshes the service and sets auto-resume from sAllowPlayback. Indicators are updated last,
 * whichever branch ran.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Player2ServiceConnection implements ServiceConnection {
    final Audio63263 audio;

    Player2ServiceConnection(Audio63263 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.audio.serviceConnected = true;
        this.audio.refreshSeekBar();
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.startControlsFader();
        }
        // The playlist step is skipped when the screen has no playlist, but the indicators are
        // still updated.
        if (!(this.audio.playlist == null || this.audio.audioService == null)) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-empty service playlist is adopted only when it is this very list (sameAs);
                // otherwise the screen keeps its own list unchanged.
                if (this.audio.playlist.sameAs(servicePlaylist)) {
                    // After this the screen and the service hold the same list object, so changes
                    // made through one are seen through the other.
                    this.audio.playlist = servicePlaylist;
                    this.audio.audioService.refresh();
                    this.audio.audioService.setAutoResume(Audio63263.sAllowPlayback);
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // The service has no tracks yet: hand it this screen's playlist
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoResume(Audio63263.sAllowPlayback);
            }
            // With pendingAutoStart set, the list view is refreshed now that service and playlist
            // are in place.
            if (this.audio.pendingAutoStart) {
                this.audio.refreshListAdapter(this.audio.getListView());
            }
        }
        this.audio.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // audioService stays set; only serviceConnected shows the loss.
        this.audio.serviceConnected = false;
    }
}
