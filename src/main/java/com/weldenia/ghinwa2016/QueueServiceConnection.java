/*
 * Binds the activity to the audio service and syncs its state on connect: it stores the service,
 * sets serviceBound, updates the seek bar and starts the ticker when the player is paused. It then
 * reconciles playlists and updates mode icons last, whether or not a playlist was synced;
 * disconnect only clears serviceBound.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class QueueServiceConnection implements ServiceConnection {
    final Audio74611 audio;

    QueueServiceConnection(Audio74611 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder returning an AudioService, or the casts throw
        // ClassCastException.
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.startTicker();
        }
        // If the service holds a different non-empty playlist, neither list changes and refresh
        // and setAutoResume are skipped.
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // A missing or empty service playlist takes this activity's list.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoResume(Audio74611.defaultEnabled);
            } else if (this.audio.playlist.sameAs(servicePlaylist)) {
                // The activity now holds the service's Playlist object, and the adapter is pointed
                // at it too, so both use the same instance.
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoResume(Audio74611.defaultEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // A pending resume refreshes the list (scroll position and auto-start) only after the sync
            // above.
            if (this.audio.pendingResume) {
                this.audio.refreshListAdapter(this.audio.getListView());
            }
        }
        this.audio.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
