/*
 * Connects the activity to the audio service once bound. It stores the service, refreshes the seek
 * bar, starts the progress ticker for a paused player, syncs the activity and service playlists,
 * and updates the shuffle and repeat icons from the current modes. Disconnecting only clears
 * serviceConnected.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio63353ServiceConnection implements ServiceConnection {
    final Audio63353 activity;

    Audio63353ServiceConnection(Audio63353 audio63353) {
        this.activity = audio63353;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        // A paused player's time starts blinking as soon as the screen connects.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.progressTicker.start();
        }
        // The sync needs both playlists. A missing or empty service playlist is replaced by the
        // activity's own, and a service playlist that is sameAs the activity's is adopted; any
        // other service playlist stays in place.
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoResume(true);
            } else if (this.activity.playlist.sameAs(playlist)) {
                // The service already holds this very playlist: take it over.
                this.activity.playlist = playlist;
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoResume(true);
                // The adapter is pointed at the adopted instance, so the list and the service
                // share one object.
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            // A pending restore rebuilds the list only after the playlists have been synced.
            if (this.activity.restorePending) {
                this.activity.populateList(this.activity.getListView());
            }
        }
        this.activity.updateShuffleIcon(this.activity.getPlaylistMode());
        this.activity.updateRepeatIcon(this.activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.serviceConnected = false;
    }
}
