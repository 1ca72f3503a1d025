/*
 * Completes the playlist round trips that the activity starts with Audio92023_PlaylistManager. A
 * LOAD request is answered by PLAYLIST_LOADED, whose playlist is installed and saved again, or by
 * PLAYLIST_NOT_LOADED, which starts an EXPAND request. Its PLAYLIST_EXPANDED answer is installed
 * the same way, without saving. The playlist travels through the manager's static getPlaylist
 * slot, not the intent. Installing it replaces the activity's playlist, reapplies the saved modes,
 * hands it to the service, and redraws the list and mode icons.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio92023$PlaylistManagerReceiver extends BroadcastReceiver {

   final Audio92023 activity;

   public Audio92023$PlaylistManagerReceiver(Audio92023 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.weldenia.ghinwa2016.Audio92023.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         boolean playlistIsServicePlaylist;
         // This must be decided before activity.playlist is replaced below: it records whether the
         // service held no playlist or one matching the activity's old playlist. A true result
         // also means audioService was non-null for the later setPlaylist call.
         if (activity.audioService != null) {
            if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)) {
               playlistIsServicePlaylist = true;
            }
            else {
               playlistIsServicePlaylist = false;
            }
         }
         else {
            playlistIsServicePlaylist = false;
         }
         // Modes come from the activity's preferences, so the user's latest choice overrides
         // whatever the loaded playlist carried.
         RepeatMode repeatMode = activity.getRepeatMode();
         PlaylistMode playlistMode = activity.getPlaylistMode();
         Playlist loadedPlaylist = Audio92023_PlaylistManager.getPlaylist();
         if (loadedPlaylist != null) {
            activity.playlist = loadedPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
            activity.adjustServicePlaylist(activity.playlist);
            activity.refreshAdapter(activity.getListView());
            activity.updateModeIcons();
            activity.savePlaylist();
            if (playlistIsServicePlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
            activity.updateSeekBar();
            // A reloaded screen restarts the paused-state ticker when the service has this
            // playlist's track paused.
            if (activity.audioService != null && activity.isPlaying() && activity.audioService.getState() == PlayerState.Paused) {
               activity.startBlinking();
            }
         }
      }
      else if ("com.weldenia.ghinwa2016.Audio92023.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // No usable saved playlist exists, so it is rebuilt from the resource arrays; the result
         // arrives later as PLAYLIST_EXPANDED.
         activity.expandPlaylist();
      }
      else if ("com.weldenia.ghinwa2016.Audio92023.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         boolean playlistIsServicePlaylist;
         if (activity.audioService != null) {
            if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)) {
               playlistIsServicePlaylist = true;
            }
            else {
               playlistIsServicePlaylist = false;
            }
         }
         else {
            playlistIsServicePlaylist = false;
         }
         RepeatMode repeatMode = activity.getRepeatMode();
         PlaylistMode playlistMode = activity.getPlaylistMode();
         Playlist loadedPlaylist = Audio92023_PlaylistManager.getPlaylist();
         if (loadedPlaylist != null) {
            activity.playlist = loadedPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
            activity.adjustServicePlaylist(activity.playlist);
            activity.refreshAdapter(activity.getListView());
            activity.updateModeIcons();
            if (playlistIsServicePlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
         }
         // This runs even when the manager returned no playlist, and it ends the progress
         // indicator that expandPlaylist started.
         activity.hideProgress();
      }
      else if ("com.weldenia.ghinwa2016.Audio92023.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      }
      else if ("com.weldenia.ghinwa2016.Audio92023.PlaylistManager.broadcast.ERROR".equals(action)) {
         String errorStatus = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
         if (errorStatus != null) {
            // STATUS must name a PlaylistStatus constant or valueOf throws. Only ERROR_EXPANDING
            // is acted on, so a failed expansion does not leave the progress indicator running.
            PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
            switch(status) {
            case ERROR_EXPANDING:
               activity.hideProgress();
               break;
            default:
               break;
            }
         }
      }
   }
}
