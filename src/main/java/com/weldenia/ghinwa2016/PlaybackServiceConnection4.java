package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4 implements ServiceConnection {
    final Audio63264 audio;

    PlaybackServiceConnection4(Audio63264 audio) {
        this.audio = audio;
    }

    /**
     * Stores the bound service, then syncs playlists: an empty service takes this playlist, and an
     * equivalent one replaces it here.
     */
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.audio.audioService = (AudioService)((ServiceBinder)service).getService();
        this.audio.serviceConnected = true;
        this.audio.refreshSeekBar();
        Audio63264.refreshStatus();
        if(this.audio.audioService.getState() == PlayerState.Paused) {
            Audio63264.resumePlayback(this.audio);
        }
        if(this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // If the service playlist is null or empty, this playlist is handed over and prepared.
            if(servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.preparePlaylist();
                this.audio.audioService.setPlayMode(Audio63264.getPlayMode());
            } else if(this.audio.playlist.isEquivalentTo(servicePlaylist)) {
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.preparePlaylist();
                this.audio.audioService.setPlayMode(Audio63264.getPlayMode());
                Audio63264.getPlayMode();
                PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio63264.getPlayMode();
            // A pending auto start runs only once a playlist is known to be present.
            if(this.audio.pendingAutoStart) {
                Audio63264.applyPendingState(this.audio);
                Audio63264.startAutoPlay(this.audio);
            }
        }
        Audio63264.updateControls(this.audio);
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.audio.serviceConnected = false;
    }
}
