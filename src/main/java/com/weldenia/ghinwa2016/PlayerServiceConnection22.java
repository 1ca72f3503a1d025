package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection22 implements ServiceConnection
{

    final Audio92023 activity;


    PlayerServiceConnection22( Audio92023 activity )
    {
        super();
        this.activity = activity;
    }


    @Override
    public final void onServiceConnected( ComponentName arg0, IBinder service )
    {
        // The cast to ServiceBinder only works for a binder from a service running in this
        // process.
        activity.audioService = (AudioService)( (ServiceBinder)service ).getService();
        activity.serviceBound = true;

        // Update the seekbar
        activity.updateSeekBar();

        // Restore a paused playback state
        if ( activity.audioService.getState() == PlayerState.Paused )
            activity.startBlinking();

        // Restore the playlist
        if ( activity.playlist != null  &&  activity.audioService != null ) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A null or empty service playlist is treated as absent, and the activity's playlist
            // is pushed to the service. A non-empty one is adopted only when it is this very list
            // (sameAs); otherwise the screen keeps its own list unchanged.
            if ( servicePlaylist != null  &&  servicePlaylist.size() != 0 ) {
                // If the service's playlist is the activity's one, adopt it
                if ( activity.playlist.sameAs( servicePlaylist ) ) {
                    // The adapter receives the same playlist object, so the list and the service
                    // stay on one instance.
                    activity.playlist = servicePlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setAutoResume( Audio92023.firstLaunch );

                    // Show the service's playlist in the list
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)activity.getListAdapter();
                    if ( playlistAdapter != null )
                        playlistAdapter.setPlaylist( servicePlaylist );
                }
            }
            else {
                // Push the playlist to the player service
                activity.audioService.setPlaylist( activity.playlist );
                activity.audioService.refresh();
                activity.audioService.setAutoResume( Audio92023.firstLaunch );
            }

            // Scroll to the active item if requested
            if ( activity.needsRefresh ) {
                // Only runs when needsRefresh is set and the activity has a playlist.
                activity.refreshAdapter( activity.getListView() );
            }
        }

        // Update the display
        activity.updateModeIcons();
    }


    @Override
    public final void onServiceDisconnected( ComponentName arg0 )
    {
        // Only serviceBound is cleared; audioService is not reset.
        activity.serviceBound = false;
    }

}
