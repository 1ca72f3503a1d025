/*
 * Binds Audio74615 to the playback service. On connect it stores the service, marks it bound,
 * refreshes the seek bar and starts the progress ticker when playback is Paused. It then
 * reconciles playlists: the activity's playlist fills an empty service, or the activity takes over
 * a service playlist that sameAs reports equal. Mode icons are updated at the end, whether or not
 * a playlist exists.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt2
        implements ServiceConnection {

    final Audio74615 activity;

    PlaybackServiceConnectionAlt2(Audio74615 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.refreshSeekBar();
        Audio74615 owner = activity;
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio74615.startProgressTicker(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // When the service holds a non-empty playlist that is not sameAs the activity's, no
            // playlist is exchanged and setAutoResume is not called.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                AudioService service = activity.audioService;
                Audio74615 settingsOwner = activity;
                service.setAutoResume(Audio74615.firstLaunch);
            } else if (activity.playlist.sameAs(playlist)) {
                activity.playlist = playlist;
                activity.audioService.refresh();
                AudioService service = activity.audioService;
                Audio74615 settingsOwner = activity;
                service.setAutoResume(Audio74615.firstLaunch);
                Audio74615 refreshOwner = activity;
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Audio74615 refreshOwner = activity;
            // When needsPlaylistSync is set, playFirstTrack runs and clearPlaylistSync follows.
            // Both happen only when the activity has a playlist and a service.
            if (activity.needsPlaylistSync) {
                Audio74615.playFirstTrack(activity);
                Audio74615.clearPlaylistSync(activity);
            }
        }
        Audio74615.updateModeIcons(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
