/*
 * Reacts to the playlist manager's broadcasts for the list screen. A loaded or expanded list
 * replaces the screen's playlist, takes the stored shuffle and repeat modes, is synced to the
 * audio service and is rebound to the list view. A missing saved list triggers an expansion, and
 * the end or failure of an expansion hides the refresh spinner. The new list is read from the
 * manager's static current playlist, not from the intent.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85992$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio85992 activity;

    /**
     * Keeps the screen it updates; the screen registers one in onStart and unregisters it in
     * onStop.
     */
    public Audio85992$PlaylistManagerReceiver(Audio85992 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.weldenia.ghinwa2016.Audio85992.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, because it compares against the old
            // list. It is true when the service has no list or its list matches the old one, and
            // false without a service, so setPlaylist below never runs on a null service.
            boolean playingOldList = true;
            if (activity.audioService == null) {
                playingOldList = false;
            } else {
                Playlist currentPlaylist = activity.audioService.getPlaylist();
                if (currentPlaylist == null
                        || currentPlaylist.matches(activity.playlist)) {
                    playingOldList = true;
                } else {
                    playingOldList = false;
                }
            }
            // The modes come from preferences before the swap, so the user's stored choice
            // replaces whatever the loaded list carried.
            RepeatMode repeatMode    = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getShuffleMode();
            // A null result leaves the screen's playlist and the service untouched.
            Playlist newPlaylist      = Audio85992_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // Syncing first lets the service keep its current track where it appears in the
                // new list, before the adapter and indicators show the new list.
                activity.syncServicePlaylist(activity.playlist);
                activity.bindPlaylistAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Only the loaded path saves here; the expansion request already asks the manager
                // to save after expanding.
                activity.savePlaylist();

                // When the service was on the old list, it now gets the new list and is refreshed.
                if (playingOldList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // A paused track of this list gets its time blinker back after the rebind.
                if (activity.audioService != null
                        && activity.isPlayingOurPlaylist()) {
                    if (activity.audioService.getState() == PlayerState.Paused) {
                        if (activity.progressController != null) {
                            activity.progressController.start();
                        }
                    }
                }
            }
        } else if ("com.weldenia.ghinwa2016.Audio85992.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved list, so the list is rebuilt from the resource arrays.
            activity.expandPlaylist();
        } else if ("com.weldenia.ghinwa2016.Audio85992.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playingOldList = true;
            if (activity.audioService == null) {
                playingOldList = false;
            } else {
                Playlist currentPlaylist = activity.audioService.getPlaylist();
                if (currentPlaylist == null
                        || currentPlaylist.matches(activity.playlist)) {
                    playingOldList = true;
                } else {
                    playingOldList = false;
                }
            }
            RepeatMode repeatMode    = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getShuffleMode();
            Playlist newPlaylist      = Audio85992_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.bindPlaylistAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (playingOldList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                        }
            }
            // The spinner is hidden even when no new list arrived.
            activity.hideProgressAction();
        } else if ("com.weldenia.ghinwa2016.Audio85992.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // The STATUS extra must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING hides the spinner, and other statuses are ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideProgressAction();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
