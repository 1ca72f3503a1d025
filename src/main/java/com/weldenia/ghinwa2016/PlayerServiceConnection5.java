package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound player service, refreshes the UI and reconciles the activity's playlist with
 * the service's.
 */
final class PlayerServiceConnection5 implements ServiceConnection {
	
	final Audio74605 activity;
	
	PlayerServiceConnection5(Audio74605 activity) {
		this.activity = activity;
	}
	
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		activity.serviceBound = true;
		activity.updatePlaybackUi();
		if (activity.audioService.getState() == PlayerState.Paused)
			Audio74605.startTimeBlink(activity);
		if ((activity.playlist != null) && (activity.audioService != null)) {
			Playlist oldPlaylist = activity.audioService.getPlaylist();
			// An empty service takes this activity's playlist.
			if ((oldPlaylist == null) || (oldPlaylist.size() == 0)) {
				// Use our own playlist.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoResume(Audio74605.autoAdvance);
			} else
			if (activity.playlist.sameAs(oldPlaylist)) {
				// Take over the service's playlist.
				activity.playlist = oldPlaylist;
				// Only the very same playlist is adopted, so activity, service and adapter
				// share it; a differing one is left untouched.
				activity.audioService.refresh();
				activity.audioService.setAutoResume(Audio74605.autoAdvance);
				PlaylistAdapter listAdapter = (PlaylistAdapter)activity.getListAdapter();
				if (listAdapter != null)
					listAdapter.setPlaylist(oldPlaylist);
			}
			if (activity.refreshPending) {
				// Rebind the list (scroll position and auto-start).
				Audio74605.showList(activity, activity.getListView());
			}
		}
		Audio74605.refreshModeIndicators(activity);
	}
	
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
	
}
