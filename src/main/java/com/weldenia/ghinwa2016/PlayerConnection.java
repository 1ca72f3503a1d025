/*
 * Binds Audio85990 to the audio service. Connecting stores the service, sets audioServiceBound,
 * calls onAudioServiceBound, makes activity, service and list adapter agree on one playlist, then
 * runs access$7100. Disconnecting only clears audioServiceBound and leaves the audioService
 * reference set.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection implements ServiceConnection {
    final Audio85990 activity;

    PlayerConnection(Audio85990 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.audioService = (AudioService)((ServiceBinder)service).getService();
        this.activity.audioServiceBound = true;
        this.activity.onAudioServiceBound();
        Audio85990.access$4000();
        PlayerState state = this.activity.audioService.getState();
        if(state == PlayerState.Paused) {
            Audio85990.access$6800(this.activity);
        }

        // Without an activity playlist, the exchange and auto-start steps are skipped and only
        // access$7100 follows.
        if(this.activity.playlist != null && this.activity.audioService != null) {
            Playlist incomingList = this.activity.audioService.getPlaylist();
            if(incomingList != null && incomingList.getCount() != 0) {
                // A non-empty service list from the same source becomes the activity's list and
                // the adapter's, so all share one instance; a list from another source stays
                // untouched.
                if(this.activity.playlist.sameSourceAs(incomingList)) {
                    this.activity.playlist = incomingList;
                    this.activity.audioService.updateQueue();
                    this.activity.audioService.setPlaybackMode(Audio85990.access$4800());
                    Audio85990.access$4800();
                    PlaylistAdapter adapter2 = (PlaylistAdapter)this.activity.getListAdapter();
                    if(adapter2 != null) {
                        adapter2.setPlaylist(incomingList);
                    }
                }
            } else {
                // An empty or missing service list is replaced by the activity's playlist, then
                // the queue and playback mode are set.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.updateQueue();
                this.activity.audioService.setPlaybackMode(Audio85990.access$4800());
            }

            Audio85990.access$4800();
            // A pending auto-start runs access$7600 then access$7700; the flag is not cleared
            // here.
            boolean pending = this.activity.autoStartPending;
            if(pending) {
                Audio85990.access$7600(this.activity);
                Audio85990.access$7700(this.activity);
            }
        }

        Audio85990.access$7100(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.audioServiceBound = false;
    }
}
