/*
 * Binds Audio85991 to the audio service. Connecting stores the service, sets serviceBound, updates
 * the seek bar, stops the ticker for a paused player, reconciles playlists, and finally redraws
 * the shuffle and repeat indicators from the activity's modes. Disconnecting clears serviceBound
 * only, so audioService keeps its reference.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnectionAlt implements ServiceConnection {
    final Audio85991 activity;

    PlayerConnectionAlt(Audio85991 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.audioService = (AudioService)((ServiceBinder)service).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        PlayerState state = this.activity.audioService.getState();
        if(state == PlayerState.Paused) {
            this.activity.stopTicker();
        }

        // Without an activity playlist, the exchange and the pendingScroll step are skipped, but
        // the indicators still update.
        if(this.activity.playlist != null && this.activity.audioService != null) {
            Playlist incomingList = this.activity.audioService.getPlaylist();
            // A non-empty service list that is this very list (sameAs) replaces the activity's own,
            // so both share one instance and the adapter follows it. Any other non-empty list is
            // left alone.
            if(incomingList != null && incomingList.size() != 0) {
                if(this.activity.playlist.sameAs(incomingList)) {
                    this.activity.playlist = incomingList;
                    this.activity.audioService.refresh();
                    this.activity.audioService.setAutoResume(Audio85991.trackingEnabled);
                    PlaylistAdapter adapter2 = (PlaylistAdapter)this.activity.getListAdapter();
                    if(adapter2 != null) {
                        adapter2.setPlaylist(incomingList);
                    }
                }
            } else {
                // An empty or missing service list receives the activity's playlist, followed by
                // refresh and setAutoResume with Audio85991.trackingEnabled.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoResume(Audio85991.trackingEnabled);
            }

            // A pending scroll rebinds the list adapter to the list view; the flag is not cleared
            // here.
            boolean pending = this.activity.pendingScroll;
            if(pending) {
                this.activity.bindListAdapter(this.activity.getListView());
            }
        }

        // Runs on every connect, whatever the playlist checks decided.
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }
}
