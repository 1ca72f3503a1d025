/*
 * Reconciles the cache service's records with the playlist and the player on a background thread,
 * then refreshes the list on the UI thread if any record was written. For each playlist item the
 * cache knows, doInBackground unmarks downloads when offline or not local, starts downloads for
 * queued items on Wi-Fi, stops items shown as playing or streaming that are not current, and
 * stamps the current item from the player state. The Boolean result drives onPostExecute.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheSyncTask2 extends AsyncTask
{
	/**
	 * Must be assigned before execute; nothing in this task sets it.
	 */
	Audio63259 audio;

	@Override
	protected void onPostExecute( Object result )
	{
		// doInBackground only ever returns Boolean.TRUE or Boolean.FALSE, so the cast holds.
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

		// With no playlist or no cache service, no item is checked and FALSE comes back.
		if ( audio.playlist != null && audio.cacheService != null )
		{
			boolean isConnected = ConnectivityUtil.isConnected();
			boolean isWifi = ConnectivityUtil.isWifi();

			if ( audio.audioService != null )
			{
				// If the player holds another playlist, curItem is the empty item, so below every
				// PLAYING or STREAMING record is set to STOPPED.
				boolean isPlaylistPlaying = audio.playlist.isSame( audio.audioService.getPlaylist() );

				AudioItem curItem = isPlaylistPlaying ? audio.audioService.getCurrentItem() : AudioItem.empty();

				int count = audio.playlist.size();

				for ( int i = 0; i < count; i++ )
				{
					// Cancellation is polled per item; a cancel ends the sweep and returns what
					// changed so far.
					if ( isCancelled() )
					{
						break;
					}

					AudioItem item = audio.playlist.get( i );

					if ( item != null )
					{
						String id = item.getId();

						boolean playing = item.isSame( curItem );

						if ( audio.cacheService.containsItem( id ) )
						{
							CacheItem cacheItem = audio.cacheService.getCacheItem( id );

							if ( cacheItem.isDownloaded() )
							{
								// Example: offline, even a local downloaded file is unmarked.
								if ( !isConnected || !audio.isLocalFile( id ) )
								{
									changed = true;
									audio.cacheService.setDownloaded( id, false );
								}
							}

							CacheState state = cacheItem.getState();

							if ( isWifi && state == CacheState.QUEUED )
							{
								// queued items that have no download running get one started
								if ( item.needsDownload() )
								{
									ItemEntry entry = item.getEntry();

									if ( !entry.isStarted() )
									{
										audio.cacheService.startDownload( item.getId(), false, false );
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

						// Each write below sets changed even when the state is already the same,
						// so the current item refreshes the list on every run while playing or
						// paused.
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
				// No player bound: only downloaded marks are checked and playback states stay as
				// stored.
				int count = audio.playlist.size();

				for ( int i = 0; i < count; i++ )
				{
					if ( isCancelled() )
					{
						break;
					}

					AudioItem item = audio.playlist.get( i );

					if ( item != null )
					{
						String id = item.getId();

						if ( audio.cacheService.containsItem( id ) )
						{
							CacheItem cacheItem = audio.cacheService.getCacheItem( id );

							if ( cacheItem.isDownloaded() )
							{
								if ( !isConnected || !audio.isLocalFile( id ) )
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
