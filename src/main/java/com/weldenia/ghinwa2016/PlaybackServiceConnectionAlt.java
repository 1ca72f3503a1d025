package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt implements ServiceConnection {
    final Audio63251 activity;

    PlaybackServiceConnectionAlt(Audio63251 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must wrap an AudioService, or the cast throws.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceConnected = true;

        activity.updateSeekBar();
        Audio63251.syncPlaybackState();

        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio63251.updatePausedUi(activity);
        }

        if (activity.playlist == null || activity.audioService == null) {
            // skip
        } else {
            Playlist servicePlaylist = activity.audioService.getPlaylist();

            // An empty or missing service playlist is replaced by the activity's playlist, and
            // playback starts.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.play();
                activity.audioService.setPlaylistName(Audio63251.getPlaylistFileName());
            } else {
                // A different playlist already in the service replaces the activity's own, and the
                // adapter is updated to match.
                if (activity.playlist.isDifferentFrom(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.play();
                    activity.audioService.setPlaylistName(Audio63251.getPlaylistFileName());

                    Audio63251.getPlaylistFileName();
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }

            Audio63251.getPlaylistFileName();

            // The pending step runs once and is cleared, so reconnecting does not repeat it.
            if (activity.pendingInitialSeek) {
                Audio63251.applyPendingRefresh(activity);
                Audio63251.clearPendingRefresh(activity);
            }
        }

        Audio63251.refreshPlaylistView(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceConnected = false;
    }
}
