/*
 * Connection callbacks for the player service. On connect the activity stores the service, marks
 * it bound, refreshes the seek bar and player UI, reconciles its playlist with the service's and
 * refreshes the controls. On disconnect only serviceBound is cleared, and audioService keeps its
 * last reference.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection7 implements ServiceConnection {
    final Audio74608 audio;

    PlayerServiceConnection7(Audio74608 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        Audio74608.updatePlayerUi();
        if (audio.audioService.getState() == PlayerState.Paused)
            Audio74608.resumePlayback(audio);
        // Sync the playlist with the service
        if (audio.playlist != null && audio.audioService != null) {
            final Playlist response = audio.audioService.getPlaylist();
            // An absent or empty service playlist receives the activity's playlist, followed by
            // refresh and the current play mode.
            if (response == null || response.size() == 0) {
                // Send the new playlist to service
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setPlayMode(Audio74608.getPlayMode());
            } else if (audio.playlist.sameSourceAs(response)) {
                audio.playlist = response;
                audio.audioService.refresh();
                audio.audioService.setPlayMode(Audio74608.getPlayMode());
                Audio74608.getPlayMode();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(response);
            }
            Audio74608.getPlayMode();
            // Saved state and list position are restored only when the list is flagged for
            // refresh, and only after the playlist choice above.
            if (audio.listNeedsRefresh) {
                Audio74608.restoreSavedState(audio);
                Audio74608.restoreListPosition(audio);
            }
        }
        Audio74608.refreshControls(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        audio.serviceBound = false;
    }
}
