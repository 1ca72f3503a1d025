package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Service connection for binding to AudioService (playback). */
final class PlaybackServiceConnection2 implements ServiceConnection {

    final Audio63253 activity;

    PlaybackServiceConnection2(Audio63253 activity) {
        this.activity = activity;
    }

    /**
     * Stores the playback service and syncs the seek bar and views, then reconciles playlists.
     * Every path ends in finishServiceSetup.
     */
    @Override public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        Audio63253.refreshTrackViews();
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio63253.showPausedState(activity);
        }
        if (activity.playlist == null || activity.audioService == null) {
            Audio63253.finishServiceSetup(activity);
            return;
        }
        final Playlist servicePlaylist = activity.audioService.getPlaylist();
        // An empty service playlist adopts this activity's playlist and starts the pending track.
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.applyPlaylist();
            activity.audioService.playTrackId(Audio63253.getPendingTrackId());
        } else if (activity.playlist.differsFrom(servicePlaylist)) {
            activity.playlist = servicePlaylist;
            activity.audioService.applyPlaylist();
            activity.audioService.playTrackId(Audio63253.getPendingTrackId());
            activity.getPendingTrackId();
            final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(servicePlaylist);
            }
        }
        activity.getPendingTrackId();
        // Saved track-info and playback state are restored only when an initial seek is pending.
        if (!activity.pendingInitialSeek) {
            Audio63253.finishServiceSetup(activity);
            return;
        }
        Audio63253.restoreTrackInfoState(activity);
        Audio63253.restorePlaybackState(activity);
        Audio63253.finishServiceSetup(activity);
    }

    @Override public final void onServiceDisconnected(ComponentName name) {
        activity.serviceConnected = false;
    }
}
