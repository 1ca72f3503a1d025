/*
 * Runs the same cache reconciliation as CacheSyncTask2 for Audio63260, keyed by item URI: in the
 * background it clears download marks when offline or not cached, starts downloads for queued
 * items when downloads are allowed, stops stale playing or streaming records and stamps the
 * current item from the player state, then onPostExecute refreshes the list adapter if any record
 * changed.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheSyncTaskAlt extends AsyncTask
{
	/**
	 * Must be set before execute; the task never assigns it.
	 */
	Audio63260 audio;

	@Override
	protected void onPostExecute( Object result )
	{
		// doInBackground returns only Boolean.TRUE or Boolean.FALSE.
		boolean changed = ( (Boolean)result ).booleanValue();

		if ( !isCancelled() && changed )
		{
			ListAdapter adapter = audio.getListAdapter();
			if ( adapter != null )
			{
				( (BaseAdapter)adapter ).notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCancelled()
	{
	}

	@Override
	protected Object doInBackground( Object[] params )
	{
		boolean changed = false;

		// Without both a playlist and a cache service the task returns FALSE and touches nothing.
		if ( audio.playlist != null && audio.cacheService != null )
		{
			boolean isConnected = ConnectivityUtil.isConnected();
			// Queued items start downloading only when this is true.
			boolean isWifi = ConnectivityUtil.isDownloadAllowed();

			if ( audio.audioService != null )
			{
				// When matches fails, curItem is the empty item and every PLAYING or STREAMING
				// record in this playlist is set to STOPPED.
				boolean isPlaylistPlaying = audio.playlist.matches( audio.audioService.getPlaylist() );

				AudioItem curItem = isPlaylistPlaying ? audio.audioService.getCurrentItem() : AudioItem.empty();

				int count = audio.playlist.size();

				for ( int i = 0; i < count; i++ )
				{
					// Checked before each item, so cancelling stops the sweep midway with the
					// changes made so far.
					if ( isCancelled() )
					{
						break;
					}

					AudioItem item = audio.playlist.getItem( i );

					if ( item != null )
					{
						String id = item.getUri();

						boolean playing = item.matches( curItem );

						if ( audio.cacheService.containsItem( id ) )
						{
							CacheItem cacheItem = audio.cacheService.getCacheItem( id );

							if ( cacheItem.isDownloaded() )
							{
								// Example: with no connection a downloaded item loses its mark
								// even if isCached would be true.
								if ( !isConnected || !audio.isCached( id ) )
								{
									changed = true;
									audio.cacheService.setDownloaded( id, false );
								}
							}

							CacheState state = cacheItem.getState();

							if ( isWifi && state == CacheState.QUEUED )
							{
								// queued items that are not live streams get a download started
								if ( item.isDownloadable() )
								{
									StreamType entry = item.getMediaType();

									if ( !entry.isLiveStream() )
									{
										audio.cacheService.startDownload( item.getUri(), false, false );
									}
								}
							}
							else if ( state == CacheState.PLAYING || state == CacheState.STREAMING )
							{
								if ( !isPlaylistPlaying || !playing )
								{
									changed = true;
									audio.cacheService.setStatus( id, CacheState.STOPPED );
								}
							}
						}

						// Status writes set changed unconditionally, so a playing or paused
						// current item refreshes the list on each run.
						if ( isPlaylistPlaying )
						{
							if ( playing )
							{
								if ( audio.audioService.isPlaying() )
								{
									if ( audio.audioService.isStreaming() )
									{
										changed = true;
										audio.cacheService.setStatus( id, CacheState.STREAMING );
									}
									else
									{
										changed = true;
										audio.cacheService.setStatus( id, CacheState.PLAYING );
									}
								}
								else
								{
									if ( audio.audioService.isPaused() )
									{
										changed = true;
										audio.cacheService.setStatus( id, CacheState.PAUSED );
									}
								}
							}
						}
					}
				}
			}
			else
			{
				// No player bound: playback states are left alone and only download marks are
				// checked.
				int count = audio.playlist.size();

				for ( int i = 0; i < count; i++ )
				{
					if ( isCancelled() )
					{
						break;
					}

					AudioItem item = audio.playlist.getItem( i );

					if ( item != null )
					{
						String id = item.getUri();

						if ( audio.cacheService.containsItem( id ) )
						{
							CacheItem cacheItem = audio.cacheService.getCacheItem( id );

							if ( cacheItem.isDownloaded() )
							{
								if ( !isConnected || !audio.isCached( id ) )
								{
									changed = true;
									audio.cacheService.setDownloaded( id, false );
								}
							}
						}
					}
				}
			}
		}
		else
		{
			if ( audio.playlist != null )
			{
				AudioCacheService service = audio.cacheService;
			}
		}

		return changed ? Boolean.TRUE : Boolean.FALSE;
	}
}
