/*
 * Binds Audio85992 to the playback service and reconciles their playlists. On connect it stores
 * the service, refreshes the seek bar and starts the progress controller if the player is paused.
 * It then either hands the activity's playlist to a service that has none, or adopts the service's
 * playlist when the two match. Shuffle and repeat indicators are refreshed last, after the
 * playlists are settled.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection10 implements ServiceConnection {

    final Audio85992 audio;

    PlayerServiceConnection10(Audio85992 activity) {
        super();
        this.audio = activity;

    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        audio.audioService = (AudioService) binder.getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();

        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.progressController.start();
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A missing or empty service playlist gets the activity's list, and auto-resume is set
            // from the static sTrackingEnabled.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                AudioService service2 = audio.audioService;
                Audio85992 activity = audio;
                service2.setAutoResume(Audio85992.sTrackingEnabled);
            } else {
                // When they match, the service's instance replaces the activity's and is given to
                // the adapter, so both share one object; a different playlist is left as is.
                if (audio.playlist.matches(servicePlaylist)) {
                    audio.playlist = servicePlaylist;
                    audio.audioService.refresh();
                    AudioService service2 = audio.audioService;
                    Audio85992 activity = audio;
                    service2.setAutoResume(Audio85992.sTrackingEnabled);
                    Audio85992 activity2 = audio;
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            Audio85992 activity3 = audio;

            // A pending list sync binds the adapter to the list view only after the playlists are
            // settled.
            if (audio.pendingListSync) {
                audio.bindPlaylistAdapter(audio.getListView());
            }
        }
        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceConnected = false;
    }
}
