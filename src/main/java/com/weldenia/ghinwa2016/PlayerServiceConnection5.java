package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound player service, refreshes the UI and reconciles the activity's playlist with
 * the service's.
 */
final class PlayerServiceConnection5 implements ServiceConnection {
	
	final Audio74604 activity;
	
	PlayerServiceConnection5(Audio74604 activity) {
		this.activity = activity;
	}
	
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		activity.serviceConnected = true;
		activity.refreshSeekBar();
		Audio74604.refreshProgressState();
		if (activity.audioService.getState() == PlayerState.Paused)
			activity.showPausedState();
		if ((activity.playlist != null) && (activity.audioService != null)) {
			Playlist oldPlaylist = activity.audioService.getPlaylist();
			// An empty service takes this activity's playlist and plays from the saved list
			// position.
			if ((oldPlaylist == null) || (oldPlaylist.size() == 0)) {
				// Use our own playlist.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.reload();
				activity.audioService.playFrom(Audio74604.getListPosition());
			} else
			if (activity.playlist.sameAs(oldPlaylist)) {
				// Take over the service's playlist.
				activity.playlist = oldPlaylist;
				// An equivalent playlist is adopted by reference, so activity, service and adapter
				// share it; a differing one is left untouched.
				activity.audioService.reload();
				activity.audioService.playFrom(Audio74604.getListPosition());
				Audio74604.getListPosition();
				PlaylistAdapter listAdapter = (PlaylistAdapter)activity.getListAdapter();
				if (listAdapter != null)
					listAdapter.setPlaylist(oldPlaylist);
			}
			Audio74604.getListPosition();
			if (activity.needsPlaybackSync) {
				// Sync playback state.
				activity.syncPlaybackState();
				activity.restorePlaybackPosition();
			}
		}
		activity.updateUi();
	}
	
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceConnected = false;
	}
	
}
