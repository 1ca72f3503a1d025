/*
 * Applies results from the playlist manager service to the activity. A loaded or expanded playlist
 * replaces the activity's playlist, takes on the stored repeat and shuffle modes, is handed to the
 * service and is bound to the list. A failed load starts an expansion, and an expansion error only
 * clears the refresh progress indicator.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85993$PlaylistManagerReceiver extends BroadcastReceiver
{
final Audio85993 activity;

public Audio85993$PlaylistManagerReceiver(Audio85993 activity) 
{
super();
this.activity =  activity;
}

@Override
public void onReceive(Context context, Intent intent)
{
String action =  intent.getAction();
if("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
{
// This is decided before the playlist field is replaced. The service gets the new list only if it
// had none or its list matched the old one, so a service busy with a different playlist keeps it.
boolean updateService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
RepeatMode repeatMode = this.activity.getRepeatMode();
PlaylistMode playlistMode =  this.activity.getPlaylistMode();
// The manager publishes its result through a static current playlist; a null result leaves the
// activity unchanged.
Playlist loadedPlaylist =  Audio85993_PlaylistManager.getCurrentPlaylist();
if(loadedPlaylist != null)
{
this.activity.playlist = loadedPlaylist;
this.activity.playlist.setRepeatMode(repeatMode);
this.activity.playlist.setPlaylistMode(playlistMode);
this.activity.syncServicePlaylist(this.activity.playlist);
this.activity.bindPlaylistToList( this.activity.getListView());
this.activity.updateModeIndicators();
// Only the loaded branch saves the list back through the manager.
this.activity.savePlaylist();
if(updateService)
{
this.activity.audioService.setPlaylist( this.activity.playlist);
this.activity.audioService.refresh();
}
this.activity.updateSeekBar();
// When the service is paused on this playlist, stopProgressTicker is called after updateSeekBar.
if( this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlayerState.Paused)
{
this.activity.stopProgressTicker();
}
}
}
else if("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
{
this.activity.expandPlaylist();
}
else if("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
{
boolean updateService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
RepeatMode repeatMode = this.activity.getRepeatMode();
PlaylistMode playlistMode =  this.activity.getPlaylistMode();
Playlist expandedPlaylist =  Audio85993_PlaylistManager.getCurrentPlaylist();
if(expandedPlaylist != null)
{
this.activity.playlist = expandedPlaylist;
this.activity.playlist.setRepeatMode(repeatMode);
this.activity.playlist.setPlaylistMode(playlistMode);
this.activity.syncServicePlaylist(this.activity.playlist);
this.activity.bindPlaylistToList( this.activity.getListView());
this.activity.updateModeIndicators();
if(updateService)
{
this.activity.audioService.setPlaylist( this.activity.playlist);
this.activity.audioService.refresh();
}
}
// Runs even when no expanded playlist was returned, so the progress indicator ends in this branch
// either way.
this.activity.hideRefreshProgress();
}
else if("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.broadcast.ERROR".equals(action))
{
String status =  intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
if(status != null)
{
PlaylistStatus playlistStatus;
try
{
playlistStatus =  PlaylistStatus.valueOf(status);
}
catch(IllegalArgumentException e)
{
// A status name that PlaylistStatus does not define is ignored.
return;
}
switch(playlistStatus)
{
case ERROR_EXPANDING:
this.activity.hideRefreshProgress();
break;
default:
break;
}
}
}
}
}
