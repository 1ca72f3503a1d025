/*
 * Connects the playback service to the activity. On connect it stores the service, marks it
 * connected, refreshes the seek bar and playback state, and shows the paused UI if the service is
 * paused. It then reconciles playlists: an empty service playlist receives the activity's and
 * starts playing, while a differing one replaces the activity's own and the adapter's. On
 * disconnect only the connected flag is cleared.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

//=====================================================================
//ServiceConnection for AudioService (main playback)
//=====================================================================

final class PlaybackServiceConnection implements ServiceConnection {
    final Audio63247 activity;

    PlaybackServiceConnection(Audio63247 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceConnected = true;

        activity.refreshSeekBar();

        Audio63247.syncPlaybackState();

        // A paused service gets the paused UI at once, so the screen matches the state found on
        // connect.
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio63247.updatePausedUi(activity);
        }

        if (activity.playlist == null || activity.audioService == null) {
        } else {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist means nothing is queued, so the activity's list
            // is handed over, playback starts and the playlist name is recorded.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.play();
                activity.audioService.setPlaylistName(Audio63247.getPlaylistFileName());
            } else if (activity.playlist.isDifferentFrom(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.play();
                activity.audioService.setPlaylistName(Audio63247.getPlaylistFileName());
                Audio63247.getPlaylistFileName();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Audio63247.getPlaylistFileName();

            // A pending refresh is applied once and then its flag is cleared, so a later reconnect
            // does not repeat it.
            if (activity.needsRefresh) {
                Audio63247.applyPendingRefresh(activity);
                Audio63247.clearPendingRefresh(activity);
            }
        }

        // The playlist view is refreshed on every connect, even when the playlist step above was
        // skipped.
        Audio63247.refreshPlaylistView(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceConnected = false;
    }
}
