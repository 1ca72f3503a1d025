/*
 * Binds the Audio85982 activity to the playback service. On connect it stores the service from the
 * binder, marks the link live and refreshes the seek bar and UI. It then reconciles the activity's
 * playlist with the service's and ends with a ready callback. The activity's serviceConnected flag
 * follows the binding and is cleared on disconnect.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltAudioServiceConnection implements ServiceConnection {

    final Audio85982 activity;

    AltAudioServiceConnection(Audio85982 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioService; any other binder
        // throws ClassCastException at this cast.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;

        activity.refreshSeekBar();
        Audio85982.updateUi();

        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio85982.syncPausedState(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist live = activity.audioService.getPlaylist();

            // An absent or empty service playlist is seeded from the activity's list. Otherwise,
            // when shouldReplace accepts the live list, the activity adopts the service's list and
            // the adapter is pointed at it. Both branches call reload before setMode.
            if (live == null || live.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reload();
                activity.audioService.setMode(Audio85982.getSavedMode());
            } else if (activity.playlist.shouldReplace(live)) {
                activity.playlist = live;
                activity.audioService.reload();
                activity.audioService.setMode(Audio85982.getSavedMode());

                Audio85982.getSavedMode();

                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(live);
                }
            }

            Audio85982.getSavedMode();

            // List view sync runs only when needsListSync is set, and only after the playlist has
            // been reconciled above.
            if (activity.needsListSync) {
                Audio85982.refreshPlaylistView(activity);
                Audio85982.restoreListState(activity);
            }
        }

        Audio85982.onServiceReady(activity);
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceConnected = false;
    }
}
