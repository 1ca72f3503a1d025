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
        // The binder must be a ServiceBinder wrapping an AudioService, or this cast throws
        // ClassCastException.
        audio.audioService = ((AudioService)((ServiceBinder)binder).getService());
        audio.serviceConnected = true;
        audio.refreshSeekBar();
        Audio63245.updatePlayerUi();
        PlayerState state = audio.audioService.getState();
        if (state == PlayerState.Paused)
        {
            Audio63245.refreshPlayPauseState(audio);
        }
        // A non-empty service playlist replaces ours only when matches accepts it. An empty or
        // null one is given ours instead.
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist serviceList = audio.audioService.getPlaylist();
            if (serviceList != null && serviceList.size() != 0)
            {
                // When the two lists do not match, neither the service nor the adapter changes.
                if (audio.playlist.matches(serviceList))
                {
                    audio.playlist = serviceList;
                    AudioService svc = audio.audioService;
                    // prepareQueue runs before setCurrentIndex, here and in the else branch.
                    svc.prepareQueue();
                    svc = audio.audioService;
                    int idx = Audio63245.getSelectedIndex();
                    svc.setCurrentIndex(idx);
                    Audio63245.getSelectedIndex();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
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
                svc.prepareQueue();
                svc = audio.audioService;
                int idx = Audio63245.getSelectedIndex();
                svc.setCurrentIndex(idx);
            }
            Audio63245.getSelectedIndex();
            boolean needsRefresh = audio.needsRefresh;
            if (needsRefresh)
            {
                Audio63245.restoreListPosition(audio);
                Audio63245.scrollToSelected(audio);
            }
        }
        // Runs whether or not there is a local playlist.
        Audio63245.updateServiceState(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        // Only the flag is cleared. audioService still holds its reference.
        audio.serviceConnected = false;
    }
}
