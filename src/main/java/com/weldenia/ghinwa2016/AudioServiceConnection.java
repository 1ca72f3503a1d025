/*
 * Connects the Audio63245 screen to its AudioService: on connect it stores the service, marks it
 * connected, refreshes the seek bar, hides the position updater when paused, reconciles the
 * screen's playlist with the service's, rebinds the list when needsRefresh is set and updates the
 * mode indicators. On disconnect only serviceConnected is cleared.
 */
package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection
        implements ServiceConnection
{
    final Audio63245 audio;

    AudioServiceConnection(Audio63245 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder)
    {
        // The binder must be a ServiceBinder whose getService returns an AudioService, otherwise
        // these casts throw ClassCastException.
        audio.audioService = ((AudioService)((ServiceBinder)binder).getService());
        audio.serviceConnected = true;
        audio.refreshSeekBar();
        PlayerState state = audio.audioService.getState();
        // Only the Paused state hides the position updater; other states leave it as it was.
        if (state == PlayerState.Paused)
        {
            audio.hidePositionUpdater();
        }
        // A non-empty service playlist replaces ours only when it is this very list (sameAs). An
        // empty or null one is given ours instead.
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist serviceList = audio.audioService.getPlaylist();
            if (serviceList != null && serviceList.size() != 0)
            {
                // When the lists are not sameAs each other nothing changes: neither list is
                // replaced, and refresh and setAutoResume are not called.
                if (audio.playlist.sameAs(serviceList))
                {
                    audio.playlist = serviceList;
                    AudioService svc = audio.audioService;
                    // refresh runs before setAutoResume, here and in the else branch.
                    svc.refresh();
                    svc = audio.audioService;
                    svc.setAutoResume(Audio63245.sFirstRun);
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    // With no list adapter set yet, only the playlist field is updated.
                    if (adapter != null)
                    {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }
            else
            {
                // the service has no playlist yet: hand it ours
                audio.audioService.setPlaylist(audio.playlist);
                AudioService svc = audio.audioService;
                svc.refresh();
                svc = audio.audioService;
                svc.setAutoResume(Audio63245.sFirstRun);
            }
            boolean needsRefresh = audio.needsRefresh;
            // The rebind happens whenever the screen has a playlist, whichever branch ran above.
            if (needsRefresh)
            {
                audio.bindListAdapter(audio.getListView());
            }
        }
        // Runs on every connect, including when the screen has no playlist.
        audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        audio.serviceConnected = false;
    }
}
