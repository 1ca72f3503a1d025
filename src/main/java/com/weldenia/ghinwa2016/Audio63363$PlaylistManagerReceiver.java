/*
 * Reacts to playlist manager broadcasts for the Audio63363 activity. A loaded or expanded playlist
 * replaces the activity's playlist, takes the repeat and shuffle modes stored in preferences, is
 * aligned with what the audio service is playing, and is bound to the list. A not-loaded broadcast
 * starts an expansion, whose result returns as an expanded or error broadcast; both end by hiding
 * the progress action. When the service held no playlist or one matching the old list, it is
 * handed the new object.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63363$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio63363 activity;
	
	public Audio63363$PlaylistManagerReceiver(Audio63363 activity) {
		this.activity = activity;
	}
	
	/**
	 * Carries the service's playback position into a freshly parsed playlist and then gives that
	 * playlist to the service. If the service playlist is sameAs the activity's, only the player
	 * state is copied. If it is another object that matches, the current index comes from the
	 * service playlist. When that index is -1 or points at an item other than the one the service
	 * is playing, the parsed list is searched for that item, first by item and then by URI.
	 * Example: the service reports index 3 but is playing an item found at 5 in the parsed list,
	 * so the parsed index becomes 5. A service playlist that does not match causes an early return
	 * with nothing changed.
	 */
	private static void syncPlaylist(Audio63363 activity, Playlist parsedPlaylist) {
		int index = -1;
		
		if (activity.audioService != null && parsedPlaylist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			
			if (servicePlaylist != null) {
				Playlist.validate();
				boolean isExactMatch = servicePlaylist.sameAs(activity.playlist);
				
				if (!isExactMatch) {
					boolean isSharedPlaylist = servicePlaylist.matches(parsedPlaylist);
					
					if (isSharedPlaylist) {
						// Get the currently playing song in the service playlist
						index = servicePlaylist.getCurrentIndex();
						
						if (index == -1 || (!AudioItem.isSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem()))) {
							// We can't use the service playlist object's current index
							// So get the current track and search for it in the
							// parsed playlist object to establish where we should be.
							AudioItem currentItem = activity.audioService.getCurrentItem();
							
							if (currentItem != null) {
								index = parsedPlaylist.indexOf(currentItem);
								
								if (index == -1) {
									index = parsedPlaylist.indexOfUri(currentItem.getUri());
								}
							} else {
								index = -1;
							}
						}
						
						// An index that is still -1 or out of range leaves the parsed playlist's
						// own current index as it was.
						if (parsedPlaylist.isValidIndex(index)) {
							parsedPlaylist.setCurrentIndex(index);
						}
					} else {
						return;
					}
				}
				
				// Copies the service's player state so the parsed playlist reports the same state
				// as the player.
				parsedPlaylist.setPlayerState(activity.audioService.getState());
			}
			
			// Reached when the service had no playlist or after a match; an unrelated service
			// playlist returned earlier.
			activity.audioService.setPlaylist(parsedPlaylist);
			activity.audioService.refresh();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.weldenia.ghinwa2016.Audio63363.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so matches compares the service
			// playlist with the playlist the screen showed until now; a service with no playlist
			// also counts as shared.
			boolean isSharedPlaylist = (activity.audioService != null && 
											(activity.audioService.getPlaylist() == null ||
											 activity.audioService.getPlaylist().matches(activity.playlist)));
			
			// The parsed playlist takes the modes stored in preferences, so loading a file does
			// not reset the user's shuffle and repeat choices.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist parsedPlaylist = Audio63363_PlaylistManager.getCurrentPlaylist();
			
			if (parsedPlaylist != null) {
				activity.playlist = parsedPlaylist;
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				
				syncPlaylist(activity, activity.playlist);

				activity.bindListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				// Sets the loaded playlist as the manager's current one and asks the manager to
				// save it to the playlist file.
				activity.savePlaylist();
				
				// When shared, the service gets this exact object again after syncPlaylist, so it
				// holds the same playlist the list adapter is bound to.
				if (isSharedPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.refreshSeekBar();
				
				// Matches the Paused branch of the player receiver, so a paused track keeps the
				// same timer display after the list is rebuilt.
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						if (activity.progressTimer != null) {
							activity.progressTimer.start();
						}
					}
				}
			}
		} else if ("com.weldenia.ghinwa2016.Audio63363.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// The file must be expanded manually
			activity.expandPlaylist();
		} else if ("com.weldenia.ghinwa2016.Audio63363.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The file was expanded. Get a reference to the parsed playlist
			
			boolean isSharedPlaylist = (activity.audioService != null && 
					(activity.audioService.getPlaylist() == null ||
					 activity.audioService.getPlaylist().matches(activity.playlist)));
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			// Same steps as the loaded branch except saving, which the expand request already asks
			// the manager to do through SAVE_AFTER_EXPANDING.
			Playlist parsedPlaylist = Audio63363_PlaylistManager.getCurrentPlaylist();
			
			if (parsedPlaylist != null) {
				activity.playlist = parsedPlaylist;
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				
				syncPlaylist(activity, activity.playlist);

				activity.bindListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				if (isSharedPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			
			// Hidden even when no parsed playlist is available, so the progress action view is
			// removed whenever an expansion reports back.
			activity.hideProgressAction();
		} else if ("com.weldenia.ghinwa2016.Audio63363.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
			
			if (statusString != null) {
				// PlaylistStatus.valueOf throws for a name that is not a constant. Only
				// ERROR_EXPANDING needs handling, because it ends an expansion that showed the
				// progress action.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgressAction();
					break;
				default:
					break;
				}
			}
		}
	}
}
