/*
 * Applies the playlist manager's results to the activity. A loaded or expanded list is taken from
 * the manager's static holder, given the stored repeat and shuffle modes, synced to the audio
 * service and bound to the list view. A missing saved list starts an expansion, and an expansion
 * error hides the refresh spinner. Before the activity's list is replaced, the receiver records
 * whether the service had no list or a list matching the old one. Only in that case does it hand
 * the new list to the service directly.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio92310$PlaylistManagerReceiver
    extends BroadcastReceiver {

    /**
     * The activity whose playlist, adapter and service references these branches replace or
     * update; it is set once by the constructor.
     */
    final Audio92310 activity;

    public Audio92310$PlaylistManagerReceiver(Audio92310 audio92310) {
        super();
        activity = audio92310;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        boolean authorized;

        action = intent.getAction();

        // simple playlist loader
        if ("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // save whether the service is playing the current playlist
            authorized = false;
            // authorized ends up true when the service has no playlist, or when its playlist
            // matches the activity's list before that list is replaced below. It stays false when
            // no service is bound, which also guarantees that audioService is non-null wherever
            // authorized is true.
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() != null) {
                    authorized = activity.audioService.getPlaylist().matches(activity.playlist);
                }
                else {
                    authorized = true;
                }
            }

            Playlist playlist;
            // The modes are read from shared preferences before the new list is installed, so the
            // loaded list takes the user's current shuffle and repeat choices rather than whatever
            // it was saved with.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlaylistMode playlistMode = activity.getPlaylistMode();
            playlist = Audio92310_PlaylistManager.getPlaylist();
            // A null list from the manager leaves the activity's list, the adapter, the service
            // and the seek bar as they were.
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // point streaming audio at new list
                activity.syncServicePlaylist(activity.playlist);

                // refresh list and indicators
                activity.bindListAdapter(activity.getListView());
                // The shuffle and repeat icons are redrawn from preferences because the list just
                // installed carries the same modes.
                activity.updateIndicators();

                // save back
                activity.savePlaylist();

                // Runs after syncServicePlaylist, which may already have handed the list over. The
                // call repeats the hand-off unconditionally when the service held no list or held
                // the old matching one, and follows it with refresh.
                if (authorized) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // After a load, the seek bar is re-read. If the service is paused on this very
                // list, the elapsed-time ticker is restarted, just as the Paused state broadcast
                // would do.
                activity.updateSeekBar();
                if (activity.audioService != null) {
                    if (activity.isPlayingPlaylist()) {
                        if (activity.audioService.getState() == PlayerState.Paused) {
                            if (activity.progressTimer != null) {
                                activity.progressTimer.start();
                            }
                        }
                    }
                }
            }
        }

        else if ("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

            // no saved playlist, expand now
            activity.expandPlaylist();
        }

        else if ("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // save whether the service is playing the current playlist
            authorized = false;
            // The same authorization test as the load branch, evaluated against the list in place
            // before the expanded one replaces it.
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() != null) {
                    authorized = activity.audioService.getPlaylist().matches(activity.playlist);
                }
                else {
                    authorized = true;
                }
            }

            Playlist playlist;
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlaylistMode playlistMode = activity.getPlaylistMode();
            playlist = Audio92310_PlaylistManager.getPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // point streaming audio at new list
                activity.syncServicePlaylist(activity.playlist);

                // refresh list and indicators
                activity.bindListAdapter(activity.getListView());
                activity.updateIndicators();

                // Unlike the load branch, this branch neither saves the list nor updates the seek
                // bar. The expand request that produced this broadcast already set
                // SAVE_AFTER_EXPANDING to true.
                if (authorized) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // remove progress spinner
            activity.hideRefreshProgress();
        }

        else if ("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do after saving
        }

        else if ("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.broadcast.ERROR".equals(action)) {

            // check for status
            String extra = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
            // An error without a status extra, or with a name that is not a PlaylistStatus
            // constant, is ignored. Only ERROR_EXPANDING has an effect: it removes the spinner
            // that expandPlaylist showed.
            if (extra != null) {
                PlaylistStatus status;
                try {
                    status = PlaylistStatus.valueOf(extra);
                }
                catch (IllegalArgumentException e) {
                    return;
                }
                switch (status) {

                    case ERROR_EXPANDING:
                        // remove progress spinner
                        activity.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
