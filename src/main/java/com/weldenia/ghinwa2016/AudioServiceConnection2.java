package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection
{
	final Audio63260 activity;

	AudioServiceConnection2( final Audio63260 activity )
	{
		this.activity = activity;
	}

	@Override
	public void onServiceConnected( final ComponentName name, final IBinder service )
	{
		// The binder must be a ServiceBinder holding an AudioService; anything else throws
		// ClassCastException.
		activity.audioService = (AudioService)( (ServiceBinder)service ).getService();
		activity.serviceConnected = true;

		activity.updateSeekBar();

		if ( activity.audioService.getState() == PlayerState.Paused )
		{
			activity.startProgressTicker();
		}

		if ( activity.playlist != null && activity.audioService != null )
		{
			final Playlist service_playlist = activity.audioService.getPlaylist();

			// A null or empty service playlist is replaced by the activity's playlist. A non-empty
			// one is adopted only when it is this very list (sameAs), and otherwise left untouched.
			if ( service_playlist != null && service_playlist.size() != 0 )
			{
				// take over the playlist the service already holds
				if ( activity.playlist.sameAs( service_playlist ) )
				{
					// The activity and, below, its adapter both switch to the service's instance.
					activity.playlist = service_playlist;

					activity.audioService.refresh();
					activity.audioService.setAutoResume( Audio63260.showingInfo );

					final PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
					if ( adapter != null )
					{
						adapter.setPlaylist( service_playlist );
					}
				}
			}
			else
			{
				activity.audioService.setPlaylist( activity.playlist );
				activity.audioService.refresh();
				activity.audioService.setAutoResume( Audio63260.showingInfo );
			}

			if ( activity.needsRefresh )
			{
				activity.updatePlaylistView( activity.getListView() );
			}
		}

		// Runs whether or not a playlist was exchanged.
		activity.updateIndicators();
	}

	@Override
	public void onServiceDisconnected( final ComponentName name )
	{
		activity.serviceConnected = false;
	}
}
