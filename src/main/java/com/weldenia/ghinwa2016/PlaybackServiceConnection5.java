/*
 * Binds Audio63256 to the playback service. On connect it stores the service, marks it bound,
 * refreshes the seek bar and reconciles playlists. A missing or empty service playlist is replaced
 * by the activity's, while a service playlist that sameAs reports equal is taken over by the
 * activity and its list adapter. Shuffle and repeat indicators are refreshed last.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection5
        implements ServiceConnection {

    final Audio63256 activity;

    PlaybackServiceConnection5(Audio63256 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.progressTimer.start();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // If the service playlist is non-empty and not sameAs the activity's, neither branch
            // runs. Each side then keeps its own playlist, and setAutoResume is not called.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                AudioService service = activity.audioService;
                service.setAutoResume(Audio63256.debugFlag);
            } else if (activity.playlist.sameAs(playlist)) {
                activity.playlist = playlist;
                activity.audioService.refresh();
                AudioService service = activity.audioService;
                service.setAutoResume(Audio63256.debugFlag);
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            if (activity.pendingPlaybackSync) {
                activity.updateListAdapter(activity.getListView());
            }
        }
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
