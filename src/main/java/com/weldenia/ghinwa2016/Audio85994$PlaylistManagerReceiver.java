package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives broadcasts from the playlist manager service. */
public class Audio85994$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio85994 activity;

	/** Default constructor just saves its argument. */
	public Audio85994$PlaylistManagerReceiver(Audio85994 activity) 
	{
		this.activity = activity;
	}
	
	/** Respond to intent broadcasts. */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cleared when the service is missing or plays a playlist that differs from the activity's
		// previous one. The check runs before activity.playlist is replaced.
		boolean playFromService = true;
		String action = intent.getAction();
		if ("com.weldenia.ghinwa2016.Audio85994.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Don't hand the playlist to the service if there is none, or if it plays another playlist.
			if (activity.audioService == null
				|| activity.audioService.getPlaylist() != null
				&& ! activity.audioService.getPlaylist().matches(activity.playlist)) {
				playFromService = false;
			}
			
			// Get whatever have already stored for the playlist and service state.
			RepeatMode repeatMode = activity.repeatMode();
			PlaylistMode playlistMode = activity.playlistMode();
			
			Playlist newPlaylist = Audio85994_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				// Write the new playlist to this activity.
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// Syncing runs before the rebind, so the list shows the current index carried over
				// from the service.
				Audio85994.syncServicePlaylist(activity, activity.playlist);
				Audio85994.rebindListAdapter(activity, activity.getListView());
				Audio85994.updateIndicators(activity);
				// A loaded playlist is saved again after syncing. The EXPANDED path does not save
				// here, because expandPlaylist asks the manager to save after expanding.
				activity.savePlaylist();
				if (playFromService) {
					// playFromService implies audioService was non-null at the check above.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio85994.shouldRefreshOnPlay();
				activity.refreshSeekBar();
				Audio85994.shouldReportMissingSeekBar();
				// A paused track of this playlist resumes the blinking time after the reload.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					Audio85994.startBlinking(activity);
				}
				Audio85994.shouldReportCacheChange();
			}
		} else if ("com.weldenia.ghinwa2016.Audio85994.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// If attempt to load playlist fails, expand it.
			activity.expandPlaylist();
		} else if ("com.weldenia.ghinwa2016.Audio85994.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same check and swap as PLAYLIST_LOADED; the spinner is hidden afterwards even when
			// no playlist came back.
			if (activity.audioService == null
				|| activity.audioService.getPlaylist() != null
				&& ! activity.audioService.getPlaylist().matches(activity.playlist)) {
				playFromService = false;
			}
			
			// Get whatever have already stored for the playlist and service state.
			RepeatMode repeatMode = activity.repeatMode();
			PlaylistMode playlistMode = activity.playlistMode();
			
			Playlist newPlaylist = Audio85994_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				// Write the new playlist to this activity.
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Audio85994.syncServicePlaylist(activity, activity.playlist);
				Audio85994.rebindListAdapter(activity, activity.getListView());
				Audio85994.updateIndicators(activity);
				if (playFromService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio85994.shouldReportCacheChange();
			}
			
			// Clear the progress bar. 
			activity.hideRefreshProgress();
		} else if (! "com.weldenia.ghinwa2016.Audio85994.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.weldenia.ghinwa2016.Audio85994.PlaylistManager.broadcast.ERROR".equals(action)) {
			String line = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
			if (line != null) {
				// PlaylistStatus.valueOf throws for a status string that is not a constant name.
				// Only ERROR_EXPANDING changes the UI.
				PlaylistStatus status = PlaylistStatus.valueOf(line);
				switch (status) {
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
