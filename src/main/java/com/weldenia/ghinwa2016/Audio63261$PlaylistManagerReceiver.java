package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver that lets the playlist manager tell this activity about the
 * state of the playlist.
 */
public class Audio63261$PlaylistManagerReceiver extends BroadcastReceiver {
  final Audio63261 activity;

  public Audio63261$PlaylistManagerReceiver(Audio63261 activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    // If the playlist was loaded
    if ("com.weldenia.ghinwa2016.Audio63261.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // See if we are playing our playlist
      boolean playingActivityPlaylist =
              (this.activity.audioService != null)
                      && ((this.activity.audioService.getPlaylist() == null) || this.activity.audioService
                      .getPlaylist().matches(this.activity.playlist));

      // Get the repeat mode that we were using.
      RepeatMode oldRepeatMode = this.activity.getRepeatMode();
      PlaylistMode oldPlaylistMode = this.activity.getPlaylistMode();

      Playlist loadedPlaylist = Audio63261_PlaylistManager.getCurrentPlaylist();

      // if we actually got a playlist
      if (loadedPlaylist != null) {
        // Use the newly loaded playlist, but with the old modes.
        this.activity.playlist = loadedPlaylist;
        this.activity.playlist.setRepeatMode(oldRepeatMode);
        this.activity.playlist.setPlaylistMode(oldPlaylistMode);

        // Sync the current player playlist, if it uses this same playlist.
        this.activity.syncServicePlaylist(this.activity.playlist);

        // Populate our view with the audio items in the current list
        // then save the playlist.
        this.activity.updateListView(this.activity.getListView());
        this.activity.updateIndicators();
        // A freshly loaded playlist is saved back right away. The expanded case skips this because
        // the expand intent asks the manager to save.
        this.activity.savePlaylist();

        if (playingActivityPlaylist) {
          // Tell the audio service about our new playlist before
          // we start using it.
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }

        this.activity.refreshSeekBar();

        if ((this.activity.audioService != null) && this.activity.isPlayingPlaylist()
                && (this.activity.audioService.getState() == PlayerState.Paused)) {
          this.activity.startTicker();
        }
      }
    }// If the playlist could not be loaded
    else if ("com.weldenia.ghinwa2016.Audio63261.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals(action)) {
      // Regenerate the playlist.
      this.activity.expandPlaylist();
    }// If the expanding was done
    else if ("com.weldenia.ghinwa2016.Audio63261.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            .equals(action)) {
      // See if we are playing our playlist
      boolean playingActivityPlaylist =
              (this.activity.audioService != null)
                      && ((this.activity.audioService.getPlaylist() == null) || this.activity.audioService
                      .getPlaylist().matches(this.activity.playlist));

      // Get the repeat mode that we were using.
      RepeatMode oldRepeatMode = this.activity.getRepeatMode();
      PlaylistMode oldPlaylistMode = this.activity.getPlaylistMode();

      Playlist loadedPlaylist = Audio63261_PlaylistManager.getCurrentPlaylist();

      // if we actually got a playlist
      if (loadedPlaylist != null) {
        // Use the newly expanded playlist, but with the old modes.
        this.activity.playlist = loadedPlaylist;
        this.activity.playlist.setRepeatMode(oldRepeatMode);
        this.activity.playlist.setPlaylistMode(oldPlaylistMode);

        // Sync the current player playlist, if it uses this same playlist.
        this.activity.syncServicePlaylist(this.activity.playlist);

        // Populate our view with the audio items in the current list.
        this.activity.updateListView(this.activity.getListView());
        this.activity.updateIndicators();

        if (playingActivityPlaylist) {
          // Tell the audio service about our new playlist before
          // we start using it.
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
      }

      // The spinner is hidden even when no playlist was produced.
      this.activity.hideRefreshProgress();
    }// If the playlist was saved
    else if ("com.weldenia.ghinwa2016.Audio63261.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      // Nothing to do here.
    }// If the service had an error
    else if ("com.weldenia.ghinwa2016.Audio63261.PlaylistManager.broadcast.ERROR".equals(action)) {
      // Get the status of the playlist manager
      String stateName =
              intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");

      if (stateName != null) {
        // The STATUS extra must hold a PlaylistStatus name, or valueOf throws. Only
        // ERROR_EXPANDING changes anything on screen.
        PlaylistStatus state = PlaylistStatus.valueOf(stateName);

        switch (state) {
          case ERROR_EXPANDING:
            // Stop the refresh progress bar.
            this.activity.hideRefreshProgress();
            break;

          default:
            break;
        }
      }
    }
  }
}
