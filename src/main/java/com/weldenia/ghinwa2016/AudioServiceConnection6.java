package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection {
    final Audio85995 activity;

    AudioServiceConnection6(Audio85995 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder server) {
        // The binder must be a ServiceBinder that yields an AudioService, or these casts throw.
        activity.audioService = (AudioService)((ServiceBinder)server).a();
        activity.serviceBound = true;
        activity.refreshSeekBar();
        Audio85995.updateControls();
        if (activity.audioService.u() == PlayerState.Paused) {
            activity.showPausedState();
        }
        // audioService was just set, so in practice only a null playlist skips the sync.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist savedPlaylist = activity.audioService.t();
            // A non-empty playlist already held by the service replaces this one when a(...)
            // accepts it. The adapter is then repointed so the list shows it.
            if (savedPlaylist != null && savedPlaylist.c() != 0) {
                if (activity.playlist.a(savedPlaylist)) {
                    activity.playlist = savedPlaylist;
                    activity.audioService.b();
                    AudioService audioservice = activity.audioService;
                    Audio85995 audio85995 = activity;
                    audioservice.c(Audio85995.getPlaybackMode());
                    audio85995 = activity;
                    Audio85995.getPlaybackMode();
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.a(savedPlaylist);
                    }
                }
            } else {
                // With no saved playlist, or an empty one, this activity's playlist is pushed to
                // the service.
                activity.audioService.a(activity.playlist);
                activity.audioService.b();
                AudioService audioservice1 = activity.audioService;
                Audio85995 audio85995 = activity;
                audioservice1.c(Audio85995.getPlaybackMode());
            }
            Audio85995 audio85995 = activity;
            Audio85995.getPlaybackMode();
            // Pending view state is restored only after the service is bound and the playlist is
            // synced.
            if (activity.pendingScroll) {
                activity.loadPendingState();
                activity.restoreViewState();
            }
        }
        activity.updateMenuState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared, and audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
