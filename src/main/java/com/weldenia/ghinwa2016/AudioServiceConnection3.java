/*
 * Binds Audio63358 to the player service. On connect it stores the service, marks it connected,
 * refreshes the controls and reconciles playlists, then updates the mode indicators. If the
 * service's playlist matches the activity's per sameAs, the activity and its adapter switch to the
 * service's instance, so both sides work on one object. If the playlists differ, nothing is pushed
 * and the service keeps its own. On disconnect only the flag is cleared, and audioService keeps
 * its last value.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
    final Audio63358 activity;

    AudioServiceConnection3(Audio63358 audio63358) {
        this.activity = audio63358;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioService, or this cast throws
        // ClassCastException.
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceConnected = true;
        this.activity.refreshPlayerControls();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            // The ticker is stopped only when the service reports Paused; other states leave it as
            // it is.
            Audio63358.stopTicker(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // The service has no playlist yet, so it is given ours.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoResume(Audio63358.sFirstLaunch);
            } else if (this.activity.playlist.sameAs(playlist)) {
                this.activity.playlist = playlist;
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoResume(Audio63358.sFirstLaunch);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            if (this.activity.needsPlaylistSync) {
                Audio63358.showPlaylist(this.activity, this.activity.getListView());
            }
        }
        Audio63358.updateModeIndicators(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        this.activity.serviceConnected = false;
    }
}
