/*
 * Binds Audio77429 to the audio service and brings the two in line on connect. It stores the
 * service, sets connected and updates the seek bar, and blinks the controls if the player is
 * paused. It then reconciles playlists and refreshes the mode indicators. On disconnect only the
 * connected flag is cleared.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection8
        implements ServiceConnection {
    final Audio77429 playerActivity;

    PlayerServiceConnection8(Audio77429 activity) {
        this.playerActivity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        this.playerActivity.audioService = (AudioService) binder.getService();
        this.playerActivity.connected = true;
        this.playerActivity.updateSeekBar();
        if (this.playerActivity.audioService.getState() == PlayerState.Paused) {
            this.playerActivity.blinkControls();
        }
        // Playlist sync needs a local playlist. A missing or empty service playlist is replaced by
        // the activity's own list, refreshed, and given auto-resume from sFirstRun.
        if (!(this.playerActivity.playlist == null || this.playerActivity.audioService == null)) {
            Playlist playlist = this.playerActivity.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                this.playerActivity.audioService.setPlaylist(this.playerActivity.playlist);
                this.playerActivity.audioService.refresh();
                this.playerActivity.audioService.setAutoResume(Audio77429.sFirstRun);
            } else if (this.playerActivity.playlist.sameAs(playlist)) {
                // Only when it is this very list (sameAs) does the activity adopt the service's
                // playlist object and point the adapter at it. A different playlist leaves the
                // service untouched.
                this.playerActivity.playlist = playlist;
                this.playerActivity.audioService.refresh();
                this.playerActivity.audioService.setAutoResume(Audio77429.sFirstRun);
                PlaylistAdapter currentAdapter15 = (PlaylistAdapter) this.playerActivity.getListAdapter();
                if (currentAdapter15 != null) {
                    currentAdapter15.setPlaylist(playlist);
                }
            }
            // The list adapter is rebuilt whenever needsListRefresh is set, whichever playlist
            // branch ran above.
            if (this.playerActivity.needsListRefresh) {
                this.playerActivity.updateListAdapter(this.playerActivity.getListView());
            }
        }
        this.playerActivity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.playerActivity.connected = false;
    }
}
