/*
 * Connects Audio63254 to its AudioService and brings the activity and the service into step. On
 * connect it stores the service, sets serviceBound, refreshes the seek bar and calls
 * startProgressTicker when the player is paused. It then reconciles playlists: the activity adopts
 * a matching non-empty playlist held by the service, or it hands its own playlist to a service
 * that has none. When pendingAutoplay is set, the list adapter is rebound, and mode indicators are
 * updated last. On disconnect only serviceBound is cleared.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection {
    final Audio63254 activity;

    AudioServiceConnection6(Audio63254 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder server) {
        // Both casts throw ClassCastException unless the binder is a ServiceBinder holding an
        // AudioService.
        activity.audioService = (AudioService)((ServiceBinder)server).getService();
        activity.serviceBound = true;
        activity.refreshSeekBar();
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startProgressTicker();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist savedPlaylist = activity.audioService.getPlaylist();
            // A non-empty playlist already held by the service replaces this one when it is this
            // very list (sameAs). The adapter is then repointed so the list shows it.
            if (savedPlaylist != null && savedPlaylist.size() != 0) {
                if (activity.playlist.sameAs(savedPlaylist)) {
                    activity.playlist = savedPlaylist;
                    activity.audioService.refresh();
                    AudioService audioservice = activity.audioService;
                    Audio63254 audio85995 = activity;
                    audioservice.setAutoResume(Audio63254.firstRun);
                    audio85995 = activity;
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(savedPlaylist);
                    }
                }
            } else {
                // This branch runs when the service playlist is null or empty. A non-empty but
                // different list goes through neither branch, so each side keeps its own.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                AudioService audioservice1 = activity.audioService;
                Audio63254 audio85995 = activity;
                audioservice1.setAutoResume(Audio63254.firstRun);
            }
            Audio63254 audio85995 = activity;
            if (activity.pendingAutoplay) {
                activity.bindListAdapter(activity.getListView());
            }
        }
        // This runs even when the activity has no playlist.
        activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
