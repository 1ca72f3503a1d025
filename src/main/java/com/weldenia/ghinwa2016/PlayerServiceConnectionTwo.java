package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionTwo implements ServiceConnection
{
	final Audio74609 audio;

	PlayerServiceConnectionTwo(Audio74609 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		// The binder must be a ServiceBinder; any other binder throws ClassCastException here.
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.serviceBound = true;
		audio.refreshSeekBar();
		Audio74609.updatePlayerUi();
		if (audio.audioService.getState() == PlayerState.Paused)
			Audio74609.resumePlayback(audio);
		// Sync the playlist with the service
		if (audio.playlist != null && audio.audioService != null)
		{
			final Playlist response = audio.audioService.getPlaylist();
			// An absent or empty service playlist takes ours. One from the same source replaces
			// ours and the adapter's. Any other playlist is left alone.
			if (response == null || response.size() == 0)
			{
				// Send the new playlist to service
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setPlayMode(Audio74609.getPlayMode());
			}
			else if (audio.playlist.sameSourceAs(response))
			{
				audio.playlist = response;
				audio.audioService.refresh();
				audio.audioService.setPlayMode(Audio74609.getPlayMode());
				Audio74609.getPlayMode();
				PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(response);
			}
			Audio74609.getPlayMode();
			// Saved state and list position are restored only when the list is flagged for
			// refresh.
			if (audio.listNeedsRefresh)
			{
				Audio74609.restoreSavedState(audio);
				Audio74609.restoreListPosition(audio);
			}
		}
		Audio74609.refreshControls(audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0)
	{
		// Only the flag is reset; audioService keeps its last reference.
		audio.serviceBound = false;
	}
}
