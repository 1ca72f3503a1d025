/*
 * Reacts to the playlist manager service's replies. LOADED and EXPANDED install the manager's
 * current playlist on the activity, reapply the saved shuffle and repeat modes, push it to the
 * audio service and rebind the list. NOT_LOADED falls back to expanding the playlist from bundled
 * resources. An expansion error clears the refresh spinner. The receiver works directly on the
 * activity's playlist and audioService fields, so it must run on the activity that registered it
 * in onStart.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63254$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio63254 activity;

    public Audio63254$PlaylistManagerReceiver(Audio63254 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.weldenia.ghinwa2016.Audio63254.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before activity.playlist is replaced, so it records whether the
            // service had no playlist or was on the old one. In that case the service is handed
            // the new one below.
            boolean isCurrentPlaylist = (activity.audioService != null) &&
                    (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            // The modes come from shared preferences, not from the loaded playlist, so the user's
            // last choice overrides whatever was stored in the file.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            // The manager exposes its result through a static current playlist rather than the
            // intent. A null result leaves the activity's playlist untouched.
            Playlist loadedPlaylist = Audio63254_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // Update the audio service with the new playlist attributes.
                activity.syncServicePlaylist(activity.playlist);

                // Rebinding swaps the playlist into the existing adapter, restores the saved
                // scroll position and may start a pending autoplay.
                activity.bindListAdapter(activity.getListView());
                activity.updateModeIndicators();
                // The loaded playlist is saved straight back with the just-applied modes, so the
                // stored file carries them.
                activity.savePlaylist();

                if (isCurrentPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // The seek bar is only refreshed after a load. While the service is paused on this
                // playlist, the ticker is restarted because the refresh does not start it.
                activity.refreshSeekBar();
                if (activity.audioService != null && activity.isPlayingPlaylist()) {
                    if (activity.audioService.getState() == PlayerState.Paused) {
                        activity.startProgressTicker();
                    }
                }
            }
        } else if ("com.weldenia.ghinwa2016.Audio63254.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be loaded, so a new one is built from the resource arrays.
            // The spinner that expandPlaylist shows is cleared later by EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if ("com.weldenia.ghinwa2016.Audio63254.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // This mirrors the LOADED branch, except that the playlist is not saved here (the
            // expand request asks the manager to save) and the seek bar is not refreshed.
            boolean isCurrentPlaylist = (activity.audioService != null) &&
                    (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist loadedPlaylist = Audio63254_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // Update the audio service with the new playlist attributes.
                activity.syncServicePlaylist(activity.playlist);

                activity.bindListAdapter(activity.getListView());
                activity.updateModeIndicators();

                if (isCurrentPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The refresh spinner is hidden whether or not a playlist came back.
            activity.hideRefreshAction();
        } else if ("com.weldenia.ghinwa2016.Audio63254.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.weldenia.ghinwa2016.Audio63254.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String status = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
            if (status != null) {
                // The status extra must be a PlaylistStatus name, or valueOf throws. Only
                // ERROR_EXPANDING has an effect: it stops the spinner started by expandPlaylist.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
