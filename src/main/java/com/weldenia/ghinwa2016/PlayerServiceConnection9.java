/*
 * Receives the bound audio service, stores it on the Audio85977 activity and refreshes its
 * controls. It then reconciles the service's playlist with the activity's own before updating the
 * shuffle and repeat indicators. On disconnect only the serviceBound flag is cleared; the service
 * reference stays.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the AudioService.
 */
final class PlayerServiceConnection9 implements ServiceConnection {
    final Audio85977 audio;
    
    PlayerServiceConnection9(Audio85977 activity) {
        audio = activity;
    }
    
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder; serviceBound is set before updatePlaybackControls
        // runs.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updatePlaybackControls();
        
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.loadingIndicator.start();
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist currentList = audio.audioService.getPlaylist();
            // A service with a null or empty playlist takes this activity's list. A service
            // holding this very list (sameAs) is adopted instead, so both share one instance. Any
            // other list is left untouched.
            if (currentList == null || currentList.size() == 0) {
                // Both branches refresh the service and pass the static firstLaunch value as the
                // auto-resume setting.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoResume(Audio85977.firstLaunch);
            } else if (audio.playlist.sameAs(currentList)) {
                audio.playlist = currentList;
                audio.audioService.refresh();
                audio.audioService.setAutoResume(Audio85977.firstLaunch);
                
                
                // The adapter is pointed at the adopted instance, so the list shows the same
                // object the service now plays.
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(currentList);
                }
            }
            
            
            if (audio.needsListRefresh) {
                audio.updateListView(audio.getListView());
            }
        }
        
        // The indicators are updated even when the activity has no playlist.
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }
    
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        audio.serviceBound = false;
    }
}
