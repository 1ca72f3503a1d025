/*
 * Binds Audio63360 to the player service. On connect it stores the service, sets serviceBound,
 * refreshes the seek bar, reconciles playlists and refreshes the shuffle and repeat indicators
 * from the current modes. An empty service playlist receives the activity's. A matching one per
 * sameAs replaces the activity's copy and the adapter's. Auto-resume is turned on in both
 * branches. Disconnect clears only serviceBound.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {
    final Audio63360 activity;

    PlayerServiceConnection3(Audio63360 audio63360) {
        this.activity = audio63360;
    }

    @Override
    public final void onServiceConnected(ComponentName cls, IBinder binder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            // The repeating timer is started only when the service reports Paused; other states do
            // not start it here.
            this.activity.repeatingTimer.start();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // The service has no playlist yet, so it is given ours.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoResume(true);
            } else if (this.activity.playlist.sameAs(playlist)) {
                this.activity.playlist = playlist;
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoResume(true);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // needsSync lets the list be rebuilt against the playlist settled above.
            if (this.activity.needsSync) {
                this.activity.updateListAdapter(this.activity.getListView());
            }
        }
        this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        this.activity.serviceBound = false;
    }
}
