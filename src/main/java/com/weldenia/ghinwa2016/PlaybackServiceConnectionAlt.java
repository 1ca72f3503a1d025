/*
 * Connects the playback service to the Audio63251 activity. On connect it stores the service,
 * marks it connected, updates the seek bar and starts blinking if the service is paused. An empty
 * service playlist is filled from the activity; a non-empty one replaces the activity's only when
 * sameAs holds, and otherwise each side keeps its own list. A pending initial seek is then handled
 * once, and the mode icons are updated on every connect.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt implements ServiceConnection {
    final Audio63251 activity;

    PlaybackServiceConnectionAlt(Audio63251 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceConnected = true;

        activity.updateSeekBar();

        if (activity.audioService.getState() == PlayerState.Paused) {
            // A paused service starts the blinking time display, so the pause is visible as soon
            // as the activity reconnects.
            Audio63251.startBlinking(activity);
        }

        if (activity.playlist == null || activity.audioService == null) {
            // skip
        } else {
            Playlist servicePlaylist = activity.audioService.getPlaylist();

            // An empty or missing service playlist is replaced by the activity's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                // After the list is handed over, the service is refreshed and auto-resume is
                // copied from the static enabled flag, so that setting follows the activity.
                activity.audioService.refresh();
                activity.audioService.setAutoResume(Audio63251.enabled);
            } else {
                // The service's list replaces the activity's own only when it is this very list
                // (sameAs), and the adapter is updated to match.
                if (activity.playlist.sameAs(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setAutoResume(Audio63251.enabled);

                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }

            // The list view is refreshed once and the pending flag cleared, so a second connect
            // does not refresh it again.
            if (activity.pendingInitialSeek) {
                Audio63251.refreshList(activity, activity.getListView());
                Audio63251.clearPendingInitialSeek(activity);
            }
        }

        // Mode icons are updated even when the playlist step was skipped because the playlist is
        // null.
        Audio63251.updateModeIcons(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the connected flag is cleared; audioService keeps pointing at the last service.
        activity.serviceConnected = false;
    }
}
