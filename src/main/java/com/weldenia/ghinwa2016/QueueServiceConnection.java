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
        // Stores the bound player and refreshes the seek bar before the playlists are compared.
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        Audio74611.logPlayerState();
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.restorePlaybackUi();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // A missing or empty service playlist takes this activity's list and starts at the
            // saved index.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.play();
                this.audio.audioService.playTrack(Audio74611.getSavedTrackIndex());
            } else if (this.audio.playlist.isDifferentFrom(servicePlaylist)) {
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.play();
                this.audio.audioService.playTrack(Audio74611.getSavedTrackIndex());
                Audio74611.getSavedTrackIndex();
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.updatePlaylist(servicePlaylist);
                }
            }
            Audio74611.getSavedTrackIndex();
            // A pending resume restores the list view and applies playback only after the sync
            // above.
            if (this.audio.pendingResume) {
                this.audio.restorePlaylistView();
                this.audio.applyPendingPlayback();
            }
        }
        // Controls are refreshed on every connect, even without a playlist.
        this.audio.updateControls();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared. audioService keeps its last reference here.
        this.audio.serviceBound = false;
    }
}
