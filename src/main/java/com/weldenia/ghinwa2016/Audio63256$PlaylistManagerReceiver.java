/*
 * Handles broadcasts from Audio63256_PlaylistManager and applies their results to the activity. A
 * loaded or expanded playlist is not carried in the intent: it is read from the manager's static
 * current playlist and given the repeat and shuffle modes from preferences. It is handed to the
 * service when the service has no playlist or was playing the old one, and then bound to the list.
 * A failed load starts an expansion, and an expansion that either succeeds or fails with
 * ERROR_EXPANDING hides the progress indicator.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63256$PlaylistManagerReceiver
  extends BroadcastReceiver
{
  final Audio63256 activity;

  public Audio63256$PlaylistManagerReceiver(Audio63256 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.weldenia.ghinwa2016.Audio63256.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // Computed before the activity's playlist is replaced below, because it compares the
      // service's playlist with the old one; it is also true when the service is bound but holds
      // no playlist yet.
      boolean pausedOrPlaying =
        (this.activity.audioService != null)
          && ((this.activity.audioService.getPlaylist() == null)
              || this.activity.audioService.getPlaylist()
                .matches(this.activity.playlist));
      // The modes come from preferences, so the loaded playlist takes the user's persisted
      // settings rather than the ones it was stored with.
      final RepeatMode repeatMode = this.activity.getRepeatMode();
      final PlaylistMode playlistMode = this.activity.getPlaylistMode();
      Playlist playlist =
        Audio63256_PlaylistManager.getCurrentPlaylist();

      // A null current playlist leaves the activity untouched.
      if (playlist != null)
      {
        this.activity.playlist = playlist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(playlistMode);
        this.activity.bindPlaylist(this.activity.playlist);
        this.activity.updateListAdapter(this.activity.getListView());
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
        // Stores the playlist back through the manager, now carrying the applied modes.
        this.activity.savePlaylist();
        // pausedOrPlaying can only be true with a non-null audioService, so the calls below are
        // guarded.
        if (pausedOrPlaying)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
        this.activity.updateSeekBar();
        // A paused session on this playlist restarts the progress timer, as the service receiver
        // does on a Paused broadcast.
        if (((this.activity.audioService != null) && this.activity.isPlayingPlaylist())
            && (this.activity.audioService.getState() == PlayerState.Paused))
        {
          if (this.activity.progressTimer != null)
          {
            this.activity.progressTimer.start();
          }
        }
      }
    }
    else if ("com.weldenia.ghinwa2016.Audio63256.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // No saved playlist could be used, so the tracks are expanded from resources; the reply
      // arrives as PLAYLIST_EXPANDED or ERROR.
      this.activity.expandPlaylist();
    }
    else if ("com.weldenia.ghinwa2016.Audio63256.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      // Same hand-over as PLAYLIST_LOADED, except that the playlist is not saved here (the expand
      // request asks the manager to save it) and the seek bar is not refreshed.
      boolean pausedOrPlaying =
        (this.activity.audioService != null)
          && ((this.activity.audioService.getPlaylist() == null)
              || this.activity.audioService.getPlaylist()
                .matches(this.activity.playlist));
      final RepeatMode repeatMode = this.activity.getRepeatMode();
      final PlaylistMode playlistMode = this.activity.getPlaylistMode();
      Playlist playlist =
        Audio63256_PlaylistManager.getCurrentPlaylist();

      if (playlist != null)
      {
        this.activity.playlist = playlist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(playlistMode);
        this.activity.bindPlaylist(this.activity.playlist);
        this.activity.updateListAdapter(this.activity.getListView());
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
        if (pausedOrPlaying)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
      }
      // Runs even when no playlist was produced, so the indicator that expandPlaylist started is
      // always ended.
      this.activity.hideProgressIndicator();
    }
    else if ("com.weldenia.ghinwa2016.Audio63256.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
    { }
    else if ("com.weldenia.ghinwa2016.Audio63256.PlaylistManager.broadcast.ERROR".equals(action))
    {
      String statusString =
        intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");

      if (statusString != null)
      {
        // valueOf throws IllegalArgumentException for a status name it does not know; only
        // ERROR_EXPANDING has an effect, which is to end the progress indicator.
        PlaylistStatus status = PlaylistStatus.valueOf(statusString);

        switch (status)
        {
          case ERROR_EXPANDING:
            this.activity.hideProgressIndicator();
            break;
        }
      }
    }
  }
}
