/*
 * Reconciles the cache service's per-item records with the owning screen's playlist on a
 * background thread, then refreshes the list on the UI thread if anything changed. doInBackground
 * walks the playlist and clears the downloaded flag of entries whose cache no longer validates.
 * When the player service is bound, it also starts queued downloads, resets stale playing or
 * streaming marks and records the live state of the current track. Its Boolean result goes to
 * onPostExecute, which calls notifyDataSetChanged only for a true result.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class ActivityCacheSyncTask extends AsyncTask
{

    /**
     * Must be assigned before the task is executed; doInBackground dereferences it at once and
     * nothing here sets it.
     */
    Audio91937 owner;


    @Override
    protected final Object doInBackground( Object[] params )
    {
        boolean bDirty;

        boolean validCacheExists;
        boolean allowCaching;
        boolean trackPlaying;
        int n;
        int i;
        AudioItem item;
        String itemPath;
        boolean itemPlaying;
        CacheItem cacheItem;
        CacheState cacheState;
        AudioItem playerItem;

        if ( owner.playlist == null  ||  owner.audioCacheService == null ) {
            // Inside this branch at least one of the two is null, so the expression is always
            // false and the list is not refreshed.
            bDirty = ( owner.playlist != null  &&  owner.audioCacheService != null );
        }
        else {
            // Update the cache status of items in the current playlist
            validCacheExists = ConnectivityUtil.isConnected();
            allowCaching = ConnectivityUtil.isDownloadAllowed();
            bDirty = false;
            if ( owner.audioService != null ) {
                trackPlaying = owner.playlist.matches( owner.audioService.getPlaylist() );
                // When the service is playing another playlist, itemPlaying below has no effect:
                // the stop check passes on !trackPlaying alone, and the state update needs
                // trackPlaying.
                if ( trackPlaying )
                    playerItem = owner.audioService.getCurrentItem();
                else
                    playerItem = AudioItem.empty();

                n = owner.playlist.size();
                // The cancellation check ends the walk early; changes already written to the cache
                // service stay in place.
                for ( i = 0; i < n  &&  !isCancelled(); ++i ) {
                    item = owner.playlist.getItem( i );
                    if ( item == null )
                        continue;

                    itemPath = item.getUri();
                    itemPlaying = item.matches( playerItem );
                    if ( owner.audioCacheService.containsItem( itemPath ) ) {
                        cacheItem = owner.audioCacheService.getCacheItem( itemPath );

                        // Mark a cached item invalid unless its cache can be
                        // validated
                        if ( cacheItem.isDownloaded()  &&  !( validCacheExists  &&  Audio91937.isCached( owner, itemPath ) ) ) {
                            // Example: a downloaded entry while offline, or one that isCached
                            // rejects, gets its downloaded flag cleared and marks the run dirty.
                            owner.audioCacheService.setDownloaded( itemPath, false );
                            bDirty = true;
                        }

                        // If downloading is allowed, start the download of a
                        // queued item
                        cacheState = cacheItem.getState();
                        // A QUEUED entry while downloading is allowed takes this branch, so the
                        // else-if below is skipped for it; starting a download does not mark the
                        // run dirty.
                        if ( allowCaching  &&  cacheState == CacheState.QUEUED ) {
                            if ( item.isDownloadable()  && !item.getMediaType().isLiveStream() ) {
                                owner.audioCacheService.startDownload( item.getUri(), false,
                                        false );
                            }
                        }

                        // Items marked as playing or streaming that aren't
                        // the current track are changed to stopped
                        else if ( cacheState == CacheState.PLAYING  ||  cacheState == CacheState.STREAMING ) {
                            // The current track is skipped here; the block below sets its state
                            // when the player is playing or paused.
                            if ( !trackPlaying  ||  !itemPlaying ) {
                                owner.audioCacheService.setStatus( itemPath, CacheState.STOPPED );
                                bDirty = true;
                            }
                        }
                    }

                    // Update the state of the item being played
                    if ( trackPlaying  &&  itemPlaying ) {
                        // This runs on every pass while the player is playing or paused, so such
                        // runs always report a change and refresh the list, even when the stored
                        // state was already the same.
                        if ( owner.audioService.isPlaying() ) {
                            if ( owner.audioService.isStreaming() )
                                owner.audioCacheService.setStatus( itemPath, CacheState.STREAMING );
                            else
                                owner.audioCacheService.setStatus( itemPath, CacheState.PLAYING );
                            bDirty = true;
                        }
                        else if ( owner.audioService.isPaused() ) {
                            owner.audioCacheService.setStatus( itemPath, CacheState.PAUSED );
                            bDirty = true;
                        }
                    }
                }
            }

            // If the player service isn't bound, just invalidate existing
            // caches that can't be validated
            else {
                // Without the player, no downloads are started and no states change; only the
                // downloaded flag is checked, by the same rule as the bound branch.
                n = owner.playlist.size();
                for ( i = 0; i < n  &&  !isCancelled(); ++i ) {
                    item = owner.playlist.getItem( i );
                    if ( item == null )
                        continue;

                    itemPath = item.getUri();
                    if ( owner.audioCacheService.containsItem( itemPath ) ) {
                        if ( owner.audioCacheService.getCacheItem( itemPath ).isDownloaded() ) {
                            if ( !validCacheExists  || !Audio91937.isCached( owner, itemPath ) ) {
                                owner.audioCacheService.setDownloaded( itemPath, false );
                                bDirty = true;
                            }
                        }
                    }
                }
            }
        }

        // Boxed because the untyped AsyncTask passes Object; onPostExecute casts it back.
        return new Boolean( bDirty );
    }


    @Override
    protected final void onPostExecute( Object result )
    {
        Boolean bDirty = (Boolean)result;

        // Skipped for a false result, or when the task was cancelled before delivery.
        if ( !isCancelled()  &&  bDirty ) {
            // Update the list adapter
            BaseAdapter listAdapter = (BaseAdapter)owner.getListAdapter();
            if ( listAdapter != null ) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Nothing to undo on cancellation: cache updates already made remain, and the list is not
     * refreshed.
     */
    @Override
    protected final void onCancelled()
    {
    }

}
