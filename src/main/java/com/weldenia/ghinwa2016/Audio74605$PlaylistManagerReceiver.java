/*
 * Applies the playlist manager's results to an Audio74605 activity. A loaded or expanded playlist
 * replaces the activity's playlist, takes on the shuffle and repeat modes stored in preferences,
 * is handed to the service and shown in the list. A missing saved playlist triggers an expansion,
 * and an expansion error hides the refresh spinner. The activity's playlist and service fields are
 * read and written directly, so this must run on the thread that owns the activity.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74605$PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio74605 activity;

        public Audio74605$PlaylistManagerReceiver(Audio74605 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	if ("com.weldenia.ghinwa2016.Audio74605.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        		// Computed before the activity's playlist is replaced, because it compares the
        		// service's playlist with the old one: true when the service has none or plays the
        		// old playlist, false when no service is bound.
        		boolean syncNeeded = (activity.audioService != null) ? (activity.audioService.getPlaylist() == null ||
        				activity.audioService.getPlaylist().matches(activity.playlist)) : false;

        		// Modes come from preferences rather than from the loaded file, so a change made
        		// by the user outlives reloads.
        		RepeatMode repeatMode = activity.getRepeatMode();	
        		PlaylistMode playlistMode = activity.getPlaylistMode();
        		
                Playlist playlist = Audio74605_PlaylistManager.getCurrentPlaylist();
                // With no current playlist in the manager nothing is shown or saved.
                if (playlist != null) {
                	activity.playlist = playlist;
                	activity.playlist.setRepeatMode(repeatMode);
                	activity.playlist.setPlaylistMode(playlistMode);

                	Audio74605.syncServicePlaylist(activity, activity.playlist);
                	Audio74605.showList(activity, activity.getListView());
                	Audio74605.refreshModeIndicators(activity);
                	// Saving right after loading writes the preference modes back into the stored
                	// file.
                	activity.savePlaylist();

                	if (syncNeeded) {
                		activity.audioService.setPlaylist(activity.playlist);                		
                		activity.audioService.refresh();                		
                	}

                	Audio74605.shouldRefreshPlayback();
                	activity.updatePlaybackUi();                
                	Audio74605.shouldReportMissingSeekBar();
                    // updatePlaybackUi does not start the blink, so a paused track on this
                    // playlist needs it restarted here.
                    if (activity.audioService != null && activity.isPlayingPlaylist() && 
                    		activity.audioService.getState() == PlayerState.Paused) {
                    	Audio74605.startTimeBlink(activity);
                    }
                    Audio74605.shouldUpdateCacheStatus();
                }
        	}
        	else if ("com.weldenia.ghinwa2016.Audio74605.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        		// No saved playlist could be loaded, so a fresh one is built from the resource
        		// arrays.
        		activity.expandPlaylist();
        	}
        	else if ("com.weldenia.ghinwa2016.Audio74605.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        		// Same check as for a loaded playlist; the expanded playlist is not saved here,
        		// since the expand request itself asks the manager to save.
        		boolean syncNeeded = (activity.audioService != null) ? (activity.audioService.getPlaylist() == null ||
        				activity.audioService.getPlaylist().matches(activity.playlist)) : false;

        		RepeatMode repeatMode = activity.getRepeatMode();	
        		PlaylistMode playlistMode = activity.getPlaylistMode();
        		
                Playlist playlist = Audio74605_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                	activity.playlist = playlist;
                	activity.playlist.setRepeatMode(repeatMode);
                	activity.playlist.setPlaylistMode(playlistMode);

                	Audio74605.syncServicePlaylist(activity, activity.playlist);
                	Audio74605.showList(activity, activity.getListView());
                	Audio74605.refreshModeIndicators(activity);

                	if (syncNeeded) {
                		activity.audioService.setPlaylist(activity.playlist);                		
                		activity.audioService.refresh();                		
                	}
                	Audio74605.shouldUpdateCacheStatus();
                }
                // The spinner is hidden even when no playlist came back.
                activity.hideRefreshProgress();                	
        	}
        	else if ("com.weldenia.ghinwa2016.Audio74605.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        	}
			else if ("com.weldenia.ghinwa2016.Audio74605.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                	// valueOf throws for a status name the enum does not contain; only
                	// ERROR_EXPANDING has an effect, ending the spinner that expandPlaylist
                	// started.
                	PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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
