/*
 * When Audio74606 binds to the audio service, it stores the service, refreshes the seek bar and
 * starts the progress poller if playback is paused. It then reconciles its playlist with the
 * service's playlist and rebinds the list when that is flagged. Shuffle and repeat indicators are
 * updated afterwards. A disconnect only clears serviceBound.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection6 implements ServiceConnection {
    final Audio74606 audio;

    PlayerServiceConnection6(Audio74606 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        // Only the Paused state starts progressPoller here; every other state leaves it as it is.
        if (audio.audioService.getState() == PlayerState.Paused)
            audio.progressPoller.start();
        // A service with a missing or empty playlist receives the activity's playlist. A non-empty
        // one is adopted only when it is this very list (sameAs).
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // If the service holds a different non-empty list, that list is left alone and the
                // activity keeps its own playlist.
                if (audio.playlist.sameAs(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    // Both branches pass sFirstLaunch as the auto-resume setting.
                    audio.audioService.setAutoResume(Audio74606.sFirstLaunch);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoResume(Audio74606.sFirstLaunch);
            }
            // The list (scroll position and auto-start) is rebound only when needsServiceSync is set.
            if (audio.needsServiceSync) {
                audio.bindPlaylistAdapter(audio.getListView());
            }
        }
        // These run on every connect, including when the playlist is null.
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.serviceBound = false;
    }
}
