/*
 * Applies the playlist manager's broadcasts to the activity. Loaded and expanded playlists are
 * taken from Audio63353_PlaylistManager's static current playlist, given the activity's saved
 * shuffle and repeat modes, installed in the activity and its list, and handed to the audio
 * service. A failed load triggers an expansion, and expansion results or errors hide the refresh
 * spinner.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63353$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio63353 activity;

    public Audio63353$PlaylistManagerReceiver(Audio63353 audioActivity) {
        super();

        activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.weldenia.ghinwa2016.Audio63353.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced, so matches compares the
            // service's playlist with the old one: the service follows the new playlist only when
            // it had none or was playing the activity's previous playlist.
            boolean syncAudioService = (activity.audioService != null) &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().matches(activity.playlist));
            // Modes are read from preferences and stamped onto the new playlist, so a loaded file
            // cannot override the user's shuffle and repeat choice.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist newPlaylist = Audio63353_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity and the service untouched.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.populateList(activity.getListView());

                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());

                // Only the loaded path saves the playlist back to its file; the expansion request
                // sent by expandPlaylist already asks the manager to save.
                activity.savePlaylist();
                if (syncAudioService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();

                // If the service is already paused on this playlist, the ticker is started here as
                // the Paused state handler would do.
                if (activity.audioService != null && activity.isPlayingFromPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                    }
                }
            }
        } else if ("com.weldenia.ghinwa2016.Audio63353.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist that could not be loaded is rebuilt through an expansion request built
            // from the bundled resource arrays.
            activity.expandPlaylist();
        } else if ("com.weldenia.ghinwa2016.Audio63353.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean syncAudioService = (activity.audioService != null) &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist newPlaylist = Audio63353_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.populateList(activity.getListView());

                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());

                if (syncAudioService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Hide the spinner.
            activity.hideRefreshProgress();
        } else if ("com.weldenia.ghinwa2016.Audio63353.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.weldenia.ghinwa2016.Audio63353.PlaylistManager.broadcast.ERROR".equals(action)) {
            String reason = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
            if (reason != null) {
                // The status extra must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING gets a reaction, clearing the spinner that expandPlaylist
                // showed.
                PlaylistStatus ps = PlaylistStatus.valueOf(reason);
                switch (ps) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
