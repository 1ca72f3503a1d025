/*
 * Applies the results of Audio63368_PlaylistManager to the activity. A loaded or expanded playlist
 * is taken from the manager's static slot, given the saved repeat and shuffle modes, synced with
 * the audio service and shown in the list. A failed load calls expandPlaylist, and an expansion or
 * an expansion error ends the spinner that expandPlaylist started. The activity registers it in
 * onStart and unregisters it in onStop.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63368$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Audio63368 activity;

  public Audio63368$PlaylistManagerReceiver(Audio63368 activity)
  {
    super();
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    // Set to false when there is no service, or when the service holds a different non-null
    // playlist; a service with no playlist still gets the new one.
    boolean updateService = true;
    String action = intent.getAction();
    if ("com.weldenia.ghinwa2016.Audio63368.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().matches(this.activity.playlist))))
        updateService = false;
      // Modes come from the saved preferences and overwrite whatever the loaded playlist carries.
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlaylistMode playlistMode = this.activity.getPlaylistMode();
      Playlist loadedPlaylist = Audio63368_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null)
      {
        this.activity.playlist = loadedPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(playlistMode);
        this.activity.syncServicePlaylist(this.activity.playlist);
        this.activity.updateListAdapter(this.activity.getListView());
        this.activity.updateModeIndicators();
        // A loaded playlist is written back; the expanded branch below does not save, since
        // expandPlaylist asks the manager to save after expanding.
        this.activity.savePlaylist();
        if (updateService)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
        this.activity.refreshSeekBar();
        // A paused service on this playlist gets its blinking time back after the reload.
        if ((this.activity.audioService != null) && (this.activity.isPlayingPlaylist()) && (this.activity.audioService.getState() == PlayerState.Paused))
          this.activity.startTimeBlink();
      }
    }
    else if ("com.weldenia.ghinwa2016.Audio63368.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // No saved copy could be loaded, so the playlist is rebuilt from the resource arrays.
      this.activity.expandPlaylist();
    }
    else if ("com.weldenia.ghinwa2016.Audio63368.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().matches(this.activity.playlist))))
        updateService = false;
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlaylistMode playlistMode = this.activity.getPlaylistMode();
      Playlist expandedPlaylist = Audio63368_PlaylistManager.getCurrentPlaylist();
      if (expandedPlaylist != null)
      {
        this.activity.playlist = expandedPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(playlistMode);
        this.activity.syncServicePlaylist(this.activity.playlist);
        this.activity.updateListAdapter(this.activity.getListView());
        this.activity.updateModeIndicators();
        if (updateService)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
      }
      // The spinner is hidden even when the manager's slot is empty.
      this.activity.hideProgressIndicator();
    }
    else if ((!"com.weldenia.ghinwa2016.Audio63368.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        && ("com.weldenia.ghinwa2016.Audio63368.PlaylistManager.broadcast.ERROR".equals(action)))
    {
      // PLAYLIST_SAVED needs no handling; for ERROR, only the ERROR_EXPANDING status acts, by
      // hiding the spinner, and a missing or unknown status name is ignored.
      String statusName = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
      if (statusName != null)
      {
        PlaylistStatus status;
        try
        {
          status = PlaylistStatus.valueOf(statusName);
        }
        catch (IllegalArgumentException e)
        {
          status = null;
        }
        if (status != null)
        switch (status)
        {
        case ERROR_EXPANDING:
          this.activity.hideProgressIndicator();
          break;
        default:
          break;
        }
      }
    }
  }
}
