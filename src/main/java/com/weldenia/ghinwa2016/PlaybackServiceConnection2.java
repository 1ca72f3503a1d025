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
     * Every path ends in updating the shuffle and repeat indicators.
     */
    @Override public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.bound = true;
        activity.updateSeekBar();
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.ticker.start();
        }
        if (activity.playlist == null || activity.audioService == null) {
            activity.updateShuffleIndicator(activity.getShuffleMode());
            activity.updateRepeatIndicator(activity.getRepeatMode());
            return;
        }
        final Playlist servicePlaylist = activity.audioService.getPlaylist();
        // An empty service playlist adopts this activity's playlist.
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refresh();
            activity.audioService.setAutoResume(Audio63253.ready);
        } else if (activity.playlist.sameAs(servicePlaylist)) {
            activity.playlist = servicePlaylist;
            activity.audioService.refresh();
            activity.audioService.setAutoResume(Audio63253.ready);
            final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(servicePlaylist);
            }
        }
        // The list view is synchronised with the service only when a restore is pending.
        if (!activity.restorePending) {
            activity.updateShuffleIndicator(activity.getShuffleMode());
            activity.updateRepeatIndicator(activity.getRepeatMode());
            return;
        }
        activity.updateListAdapter(activity.getListView());
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override public final void onServiceDisconnected(ComponentName name) {
        activity.bound = false;
    }
}
