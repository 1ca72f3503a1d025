/*
 * Links the playback service to an Audio63351 screen and reconciles their playlists once
 * connected. Connecting stores the service, refreshes the seek bar and status, and resumes when
 * the service is paused. It then either gives the screen's playlist to a service holding none, or
 * adopts the service's playlist when the two are equivalent. A pendingAutoStart applies the
 * pending state and starts auto-play, and controls are updated last. Disconnecting only clears
 * serviceConnected.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerPlaybackServiceConnection implements ServiceConnection {
    final Audio63351 audio;

    PlayerPlaybackServiceConnection(Audio63351 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.audio.audioService = (AudioService)((ServiceBinder)service).getService();
        this.audio.serviceConnected = true;
        this.audio.refreshSeekBar();
        Audio63351.refreshStatus();
        if(this.audio.audioService.getState() == PlayerState.Paused) {
            Audio63351.resumePlayback(this.audio);
        }
        if(this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // A null or empty service playlist means nothing is loaded, so the screen's playlist
            // is installed along with the current play mode.
            if(servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.preparePlaylist();
                this.audio.audioService.setPlayMode(Audio63351.getPlayMode());
            } else if(this.audio.playlist.isEquivalentTo(servicePlaylist)) {
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.preparePlaylist();
                this.audio.audioService.setPlayMode(Audio63351.getPlayMode());
                Audio63351.getPlayMode();
                PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio63351.getPlayMode();
            // Auto-play runs only after the playlists are reconciled, and only when the screen has
            // a playlist.
            if(this.audio.pendingAutoStart) {
                Audio63351.applyPendingState(this.audio);
                Audio63351.startAutoPlay(this.audio);
            }
        }
        Audio63351.updateControls(this.audio);
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.audio.serviceConnected = false;
    }
}
