package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection12 implements ServiceConnection {

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder wrapping an AudioService, or the casts throw.
        AudioService audioservice = (AudioService)((ServiceBinder)ibinder).getService();
        audio.audioService = audioservice;
        audio.serviceBound = true;
        audio.updateSeekBar();
        // A paused service starts the time blink before the playlists are reconciled.
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.startTimeBlink();
        }
        boolean flag;
        if (audio.playlist != null && audio.audioService != null)
            flag = true;
        else
            flag = false;
        if (flag) {
            Playlist playlist = audio.audioService.getPlaylist();
            // A non-empty service playlist is adopted only when it is this very list (sameAs),
            // and the adapter is repointed. A missing or empty one is replaced by the activity's playlist.
            if (playlist != null && playlist.size() != 0) {
                if (audio.playlist.sameAs(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    audio.audioService.setAutoResume(Audio92310.autoStartEnabled);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                    if (playlistadapter != null) {
                        playlistadapter.setPlaylist(playlist);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoResume(Audio92310.autoStartEnabled);
            }
            // The pending seek and scroll restore run only after the playlists agree.
            if (audio.pendingSeek) {
                audio.bindListAdapter(audio.getListView());
            }
        }
        // Runs even when the activity has no playlist.
        audio.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the bound flag is cleared. audioService keeps its last reference.
        audio.serviceBound = false;
    }

    final Audio92310 audio;

    PlayerServiceConnection12(Audio92310 audio1) {
        audio = audio1;
    }
}
