/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the activity's playlist, takes the repeat and shuffle modes read from preferences, is handed to
 * the service and is shown in the list; a loaded playlist is also saved again. A failed load falls
 * back to expanding from resources, and expansion results or expansion errors remove the refresh
 * spinner.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63358$PlaylistManagerReceiver extends BroadcastReceiver {
   final Audio63358 owner;
   public Audio63358$PlaylistManagerReceiver(Audio63358 owner) {
      super();
      this.owner = owner;
   }

   public void onReceive(Context context, Intent intent) {
      boolean pushToService;
      String action = intent.getAction();
      if("com.weldenia.ghinwa2016.Audio63358.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Computed before the activity's playlist is replaced, so it asks whether the service
         // held nothing or the old local playlist; only then is the new playlist also set on the
         // service directly below.
         pushToService = this.owner.audioService != null && (this.owner.audioService.getPlaylist() == null || this.owner.audioService.getPlaylist().matches(this.owner.playlist));
         RepeatMode repeatMode = this.owner.getRepeatMode();
         PlaylistMode playlistMode = this.owner.getPlaylistMode();
         // The playlist is read from the manager's static current playlist; when that is null,
         // nothing is changed.
         Playlist loadedPlaylist = Audio63358_PlaylistManager.getCurrentPlaylist();
         if(loadedPlaylist != null) {
            this.owner.playlist = loadedPlaylist;
            // The modes come from preferences, read before the swap, so the new playlist follows
            // the user's settings.
            this.owner.playlist.setRepeatMode(repeatMode);
            this.owner.playlist.setPlaylistMode(playlistMode);
            Audio63358.syncServicePlaylist(this.owner, this.owner.playlist);
            Audio63358.showPlaylist(this.owner, this.owner.getListView());
            Audio63358.updateModeIndicators(this.owner);
            this.owner.savePlaylist();
            if(pushToService) {
               this.owner.audioService.setPlaylist(this.owner.playlist);
               this.owner.audioService.refresh();
            }

            Audio63358.showsPlaybackControls();
            this.owner.refreshPlayerControls();
            Audio63358.isDebugEnabled();
            // For a paused service the ticker is started, matching the Paused branch of the
            // service receiver.
            if(this.owner.audioService != null && this.owner.isPlayingPlaylist() && this.owner.audioService.getState() == PlayerState.Paused) {
               Audio63358.stopTicker(this.owner);
            }

            Audio63358.isAudioCacheEnabled();
         }
      } else if("com.weldenia.ghinwa2016.Audio63358.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // No saved playlist could be used, so the playlist is rebuilt from resources; the
         // PLAYLIST_EXPANDED branch handles the result.
         this.owner.expandPlaylist();
      } else if("com.weldenia.ghinwa2016.Audio63358.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         pushToService = this.owner.audioService != null && (this.owner.audioService.getPlaylist() == null || this.owner.audioService.getPlaylist().matches(this.owner.playlist));
         RepeatMode repeatMode = this.owner.getRepeatMode();
         PlaylistMode playlistMode = this.owner.getPlaylistMode();
         Playlist expandedPlaylist = Audio63358_PlaylistManager.getCurrentPlaylist();
         if(expandedPlaylist != null) {
            this.owner.playlist = expandedPlaylist;
            this.owner.playlist.setRepeatMode(repeatMode);
            this.owner.playlist.setPlaylistMode(playlistMode);
            Audio63358.syncServicePlaylist(this.owner, this.owner.playlist);
            Audio63358.showPlaylist(this.owner, this.owner.getListView());
            Audio63358.updateModeIndicators(this.owner);
            if(pushToService) {
               this.owner.audioService.setPlaylist(this.owner.playlist);
               this.owner.audioService.refresh();
            }

            Audio63358.isAudioCacheEnabled();
         }

         // Hidden even when no playlist came back, so the spinner does not stay up after an
         // expansion finishes.
         this.owner.hideExpandingProgress();
      } else if("com.weldenia.ghinwa2016.Audio63358.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
         ;
      } else if("com.weldenia.ghinwa2016.Audio63358.PlaylistManager.broadcast.ERROR".equals(action)) {
         String statusName = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
         if(statusName != null) {
            // valueOf throws on an unknown status name; only ERROR_EXPANDING changes the UI.
            PlaylistStatus status = PlaylistStatus.valueOf(statusName);
            switch(status) {
            case ERROR_EXPANDING:
               this.owner.hideExpandingProgress();
               break;
            default:
               break;
            }
         }
      }

   }
}
