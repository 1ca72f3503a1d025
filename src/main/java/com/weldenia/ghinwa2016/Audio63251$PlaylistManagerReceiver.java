/*
 * Reacts to the playlist manager's broadcasts for Audio63251. A loaded or expanded playlist
 * replaces the activity's playlist, takes the stored repeat and shuffle modes, is handed to the
 * audio service and redrawn. A failed load starts an expansion instead, and expansion errors hide
 * the refresh spinner. The playlist itself is not carried in the intent: the receiver reads
 * Audio63251_PlaylistManager.getCurrentPlaylist() on each event. Registration happens in
 * Audio63251.onStart and removal in onStop.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63251$PlaylistManagerReceiver
        extends BroadcastReceiver {

    final Audio63251 activity;

    public Audio63251$PlaylistManagerReceiver(Audio63251 value) {
        activity = value;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;

        action = intent.getAction();

        if ("com.weldenia.ghinwa2016.Audio63251.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean activated;
            RepeatMode repeatMode;
            PlaylistMode playlistMode;

            // Computed before the playlist is replaced. The service is pushed the new list
            // afterwards only if it had no playlist or was holding a list matching the activity's
            // old one, so a service busy with another list is left alone.
            activated = activity.audioService != null &&
                (activity.audioService.getPlaylist() == null ||
                 activity.audioService.getPlaylist().matches(activity.playlist));
            // Both modes come from shared preferences, so stored user choices override whatever
            // modes the loaded playlist carried.
            repeatMode = activity.getRepeatMode();
            playlistMode = activity.getPlaylistMode();
            Playlist p = Audio63251_PlaylistManager.getCurrentPlaylist();

            // A null current playlist means nothing usable was produced, and the event then leaves
            // the screen untouched.
            if (p != null) {
                activity.playlist = p;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // syncServicePlaylist copies the service's current track and player state into the
                // new list before the list view is rebound to it.
                Audio63251.syncServicePlaylist(activity, activity.playlist);
                Audio63251.refreshList(activity, activity.getListView());
                Audio63251.updateModeIcons(activity);
                // Only this LOADED path calls savePlaylist; expandPlaylist asks for
                // SAVE_AFTER_EXPANDING in its own request, and the EXPANDED path does not save.
                activity.savePlaylist();

                if (activated) {
                    activity.audioService.setPlaylist(
                        activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateSeekBar();

                // Restarts the ticker when the service is paused on this playlist, since a fresh
                // load would otherwise leave the paused display static.
                if (activity.audioService != null &&
                    activity.isPlayingPlaylist() &&
                    activity.audioService.getState() ==
                    PlayerState.Paused) {
                    // Keep the blinking time display running while paused
                    if (activity.progressTimer != null) {
                        activity.progressTimer.start();
                    }
                }
            }
        }
        else if ("com.weldenia.ghinwa2016.Audio63251.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no playlist was loaded, expandPlaylist starts a fresh expansion from the track
            // resource arrays and shows the refresh spinner.
            activity.expandPlaylist();
        }
        else if ("com.weldenia.ghinwa2016.Audio63251.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean activated;
            RepeatMode repeatMode;
            PlaylistMode playlistMode;

            activated = activity.audioService != null &&
                (activity.audioService.getPlaylist() == null ||
                 activity.audioService.getPlaylist().matches(activity.playlist));
            repeatMode = activity.getRepeatMode();
            playlistMode = activity.getPlaylistMode();

            Playlist p = Audio63251_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                activity.playlist = p;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                Audio63251.syncServicePlaylist(activity, activity.playlist);
                Audio63251.refreshList(activity, activity.getListView());
                Audio63251.updateModeIcons(activity);

                if (activated) {
                    activity.audioService.setPlaylist(
                        activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Runs even when no playlist came back, so the spinner started by expandPlaylist stops
            // on every EXPANDED event.
            activity.hideExpandingProgress();
        }
        else if ("com.weldenia.ghinwa2016.Audio63251.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Ignore
        }
        else if ("com.weldenia.ghinwa2016.Audio63251.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusParm;
            PlaylistStatus status;

            statusParm = intent.getStringExtra(
                "com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");

            if (statusParm != null) {
                // valueOf throws if the STATUS extra is not a PlaylistStatus name; a null extra
                // skips the switch entirely.
                status = PlaylistStatus.valueOf(statusParm);

                switch (status) {
                    // Only expansion errors change the screen, by stopping the spinner; every
                    // other status is ignored.
                    case ERROR_EXPANDING:
                        activity.hideExpandingProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
