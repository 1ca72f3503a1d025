/*
 * Reacts to the playlist manager's broadcasts by installing the manager's current playlist into
 * the activity and, when appropriate, into the audio service. LOADED and EXPANDED share the
 * install steps: reapply the stored repeat and shuffle modes, sync the playlist with the service,
 * rebind the list and refresh the mode icons. LOADED also saves the playlist back to file and
 * updates the seek bar and ticker, while EXPANDED ends the refresh spinner. NOT_LOADED starts an
 * expansion, and an ERROR with status ERROR_EXPANDING also hides the spinner.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74611$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio74611 activity;
	
	public Audio74611$PlaylistManagerReceiver(Audio74611 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		String action = intent.getAction();
		if ("com.weldenia.ghinwa2016.Audio74611.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Hand the playlist to the service if it has none or the same one
			boolean startPlaying = false;
			if (activity.audioService != null)
			{
				// Computed before activity.playlist is replaced, so the comparison is against the
				// previous playlist. It is true when the service holds no playlist or holds one
				// that matches; it can only be true when audioService is non-null, which the later
				// setPlaylist call relies on.
				startPlaying =
					activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist);
			}
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			// A static slot shared with the manager service. When it is null there is nothing to
			// install, and the activity keeps its current playlist.
			Playlist currentPlaylist = Audio74611_PlaylistManager.getPlaylist();

			if (currentPlaylist != null)
			{
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIcons();
				// Writes the loaded playlist, which now carries the preference modes, back through
				// the manager.
				activity.savePlaylistToFile();
				
				if (startPlaying)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.updateSeekBar();
				
				if (activity.audioService != null)
				{
					// Restarts the ticker when the service is paused on this playlist, the same
					// state that a Paused broadcast handles.
					if (activity.isPlayingThisPlaylist())
					{
						PlayerState playerState = activity.audioService.getState();
						if (playerState == PlayerState.Paused)
						{
							activity.startTicker();
						}
					}
				}
			}
		}
		else if ("com.weldenia.ghinwa2016.Audio74611.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// Rebuilds the playlist from the resource arrays through expandPlaylist, which also
			// shows the refresh spinner.
			activity.expandPlaylist();
		}
		else if ("com.weldenia.ghinwa2016.Audio74611.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Hand the playlist to the service if it has none or the same one
			boolean startPlaying = false;
			if (activity.audioService != null)
			{
				startPlaying =
					activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist);
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist currentPlaylist = Audio74611_PlaylistManager.getPlaylist();

			if (currentPlaylist != null)
			{
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIcons();
				
				if (startPlaying)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			
			// Runs even when the manager holds no playlist, so the spinner that expandPlaylist
			// started is cleared either way.
			activity.hideRefreshProgress();
		}
		else if ("com.weldenia.ghinwa2016.Audio74611.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do once the playlist is saved.
		}
		else if ("com.weldenia.ghinwa2016.Audio74611.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String status = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
			if (status != null)
			{
				// STATUS must name a PlaylistStatus constant; only ERROR_EXPANDING has any effect.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus)
				{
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
