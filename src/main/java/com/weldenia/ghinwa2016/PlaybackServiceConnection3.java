/*
 * Connects the owner to the audio service and reconciles the playlists. On connect it stores the
 * service, updates the controls and handles a paused player. It then gives the service the owner's
 * playlist, adopts the service's copy of the same source, or leaves both unchanged. Last, it
 * restores any pending saved state and syncs playback. On disconnect only the bound flag is
 * cleared.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection
{

    final Audio63259 auditory;

    PlaybackServiceConnection3(Audio63259 audio)
    {
        auditory = audio;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        auditory.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        auditory.audioServiceBound = true;
        auditory.updateServiceControls();
        Audio63259.updateControls();
        // The paused state is handled before any playlist is handed over or adopted.
        if (auditory.audioService.getState() == PlayerState.Paused)
        {
            Audio63259.handlePausedState(auditory);
        }
        // Without an owner playlist, the playlist and restore steps are skipped, but
        // syncPlaybackState below still runs.
        if (auditory.playlist != null && auditory.audioService != null)
        {
            Playlist playlist = auditory.audioService.getPlaylist();
            // A null or empty service playlist counts as none. A non-empty playlist from a
            // different source matches neither branch, and neither side is changed.
            if (playlist == null || playlist.size() == 0)
            {
                // The service has no playlist yet: hand it ours
                auditory.audioService.setPlaylist(auditory.playlist);
                auditory.audioService.preparePlaylist();
                AudioService service = auditory.audioService;
                service.applyPlaybackRequest(Audio63259.getPlaybackRequest());
            } else
            if (auditory.playlist.isSameSource(playlist))
            {
                // Adopt the service's copy of the same playlist
                auditory.playlist = playlist;
                auditory.audioService.preparePlaylist();
                AudioService service = auditory.audioService;
                service.applyPlaybackRequest(Audio63259.getPlaybackRequest());
                Audio63259.getPlaybackRequest();
                // The adapter is repointed so the list shows the adopted playlist object rather
                // than the old one.
                PlaylistAdapter playlistadapter = (PlaylistAdapter)auditory.getListAdapter();
                if (playlistadapter != null)
                {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            Audio63259.getPlaybackRequest();
            // The restore runs only when restorePending is set, after the playlist steps above.
            if (auditory.restorePending)
            {
                Audio63259.restoreSavedState(auditory);
                Audio63259.restorePlaybackUi(auditory);
            }
        }
        Audio63259.syncPlaybackState(auditory);
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // The audioService reference is kept; only the bound flag changes.
        auditory.audioServiceBound = false;
    }
}
