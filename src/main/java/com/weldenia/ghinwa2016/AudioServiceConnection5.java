/*
 * Binds Audio85978 to the playback service. On connect it stores the service, sets serviceBound,
 * updates the seek bar and starts the time blink if playback is paused. It then reconciles the
 * activity's playlist with the service's and finally updates the mode icons. Disconnect only
 * clears serviceBound.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {

    final Audio85978 activity;

    AudioServiceConnection5(Audio85978 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the binder to be a ServiceBinder wrapping an AudioService.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;

        activity.updateSeekBar();

        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio85978.startTimeBlink(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist live = activity.audioService.getPlaylist();

            // A missing or empty service playlist takes the activity's. Otherwise the service's
            // list replaces the activity's when it is this very list (sameAs), and the adapter is switched
            // to it.
            if (live == null || live.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoResume(Audio85978.shuffleDefault);
            } else if (activity.playlist.sameAs(live)) {
                activity.playlist = live;
                activity.audioService.refresh();
                activity.audioService.setAutoResume(Audio85978.shuffleDefault);


                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(live);
                }
            }


            // needsListRefresh gates playFirstTrack and clearListRefresh. They run after
            // reconciliation, so they see whichever playlist the activity ended up with.
            if (activity.needsListRefresh) {
                Audio85978.playFirstTrack(activity);
                Audio85978.clearListRefresh(activity);
            }
        }

        // Mode icons are updated on every connect, whether or not the activity has a playlist.
        Audio85978.updateModeIcons(activity);
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
