package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes over the bound player service and reconciles its playlist with the activity's.
 */
final class PlayerServiceConnection6 implements ServiceConnection {
    final Audio74607 audio;

    PlayerServiceConnection6(Audio74607 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio74607.refreshSeekBar();
        if (audio.audioService.getState() == PlayerState.Paused)
            audio.refreshPausedState();
        // A service with a missing or empty playlist receives the activity's playlist. A matching
        // non-empty one is adopted instead, so both share one instance.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // A non-matching playlist in the service is left untouched.
                if (audio.playlist.matches(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.syncPlaylist();
                    audio.audioService.setServiceKey(Audio74607.getServiceKey());
                    Audio74607.getServiceKey();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.syncPlaylist();
                audio.audioService.setServiceKey(Audio74607.getServiceKey());
            }
            Audio74607.getServiceKey();
            // The pending sync and cache steps run only when needsServiceSync is set.
            if (audio.needsServiceSync) {
                audio.applyPendingSync();
                audio.applyPendingCache();
            }
        }
        // Called on every connect, even when the activity has no playlist.
        audio.onServiceReady();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.serviceBound = false;
    }
}
