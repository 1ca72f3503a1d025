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
		if (audio.audioService.getState() == PlayerState.Paused)
			audio.ticker.start();
		// Sync the playlist with the service
		if (audio.playlist != null && audio.audioService != null)
		{
			final Playlist response = audio.audioService.getPlaylist();
			// An absent or empty service playlist takes ours. The very same playlist replaces
			// ours and the adapter's. Any other playlist is left alone.
			if (response == null || response.size() == 0)
			{
				// Send the new playlist to service
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setAutoResume(Audio74609.debug);
			}
			else if (audio.playlist.sameAs(response))
			{
				audio.playlist = response;
				audio.audioService.refresh();
				audio.audioService.setAutoResume(Audio74609.debug);
				PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(response);
			}
			// The list (scroll position and auto-start) is rebound only when it is flagged for
			// refresh.
			if (audio.listNeedsRefresh)
			{
				audio.bindList(audio.getListView());
			}
		}
		audio.updateShuffleIcon(audio.getPlaylistMode());
		audio.updateRepeatIcon(audio.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0)
	{
		// Only the flag is reset; audioService keeps its last reference.
		audio.serviceBound = false;
	}
}
