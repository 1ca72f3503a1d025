/*
 * Brings the cache service's entries for the Audio63254 screen's playlist up to date off the UI
 * thread, then reports whether any entry changed. Cache validity is judged by connectivity
 * together with the owner's own isCached check. When the player service is bound, the pass also
 * starts queued downloads and keeps the PLAYING, STREAMING, PAUSED and STOPPED marks in step with
 * the player. onPostExecute refreshes the list adapter only for a true result on a task that was
 * not cancelled.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheSyncTask extends AsyncTask
{

    /**
     * Set by whoever creates the task, before execute; every step below reads through it, so a
     * null owner fails on the first check.
     */
    Audio63254 owner;


    @Override
    protected final Object doInBackground( Object[] params )
    {
        boolean hasChanges;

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
            // One of the two is null here, so this always yields false and onPostExecute leaves
            // the list alone.
            hasChanges = ( owner.playlist != null  &&  owner.audioCacheService != null );
        }
        else {
            // Update the cache status of items in the current playlist
            validCacheExists = ConnectivityUtil.isConnected();
            allowCaching = ConnectivityUtil.isDownloadAllowed();
            hasChanges = false;
            if ( owner.audioService != null ) {
                // trackPlaying is true only when the service's playlist matches the owner's.
                // Otherwise playerItem is a placeholder and itemPlaying decides nothing, since
                // both later checks are settled by trackPlaying alone.
                trackPlaying = owner.playlist.matches( owner.audioService.getPlaylist() );
                if ( trackPlaying )
                    playerItem = owner.audioService.getCurrentItem();
                else
                    playerItem = AudioItem.empty();

                n = owner.playlist.size();
                // Stops before the next item once the task is cancelled; earlier writes to the
                // cache service are not rolled back.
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
                        if ( cacheItem.isDownloaded()  &&  !( validCacheExists  &&  owner.isCached( itemPath ) ) ) {
                            // For example, when validCacheExists is false, every cached entry is
                            // invalidated, whatever isCached returns.
                            owner.audioCacheService.setDownloaded( itemPath, false );
                            hasChanges = true;
                        }

                        // If downloading is allowed, start the download of a
                        // queued item
                        cacheState = cacheItem.getState();
                        // Taking this branch skips the else-if, so a QUEUED entry is not reset to
                        // STOPPED; starting a download does not set hasChanges.
                        if ( allowCaching  &&  cacheState == CacheState.QUEUED ) {
                            // Both download flags are passed as false. Items that are live streams or
                            // not downloadable are left QUEUED by this pass.
                            if ( item.isDownloadable()  && !item.getMediaType().isLiveStream() ) {
                                owner.audioCacheService.startDownload( item.getUri(), false,
                                        false );
                            }
                        }

                        // Items marked as playing or streaming that aren't
                        // the current track are changed to stopped
                        else if ( cacheState == CacheState.PLAYING  ||  cacheState == CacheState.STREAMING ) {
                            // Example: an entry left PLAYING from a track the player has moved off
                            // is set to STOPPED, while the current track itself is kept.
                            if ( !trackPlaying  ||  !itemPlaying ) {
                                owner.audioCacheService.setStatus( itemPath, CacheState.STOPPED );
                                hasChanges = true;
                            }
                        }
                    }

                    // Update the state of the item being played
                    if ( trackPlaying  &&  itemPlaying ) {
                        // While the player is playing or paused, this writes the state and sets
                        // hasChanges on each pass, whether or not the state differs from what was
                        // stored; a stopped player leaves the entry untouched.
                        if ( owner.audioService.isPlaying() ) {
                            if ( owner.audioService.isStreaming() )
                                owner.audioCacheService.setStatus( itemPath, CacheState.STREAMING );
                            else
                                owner.audioCacheService.setStatus( itemPath, CacheState.PLAYING );
                            hasChanges = true;
                        }
                        else if ( owner.audioService.isPaused() ) {
                            owner.audioCacheService.setStatus( itemPath, CacheState.PAUSED );
                            hasChanges = true;
                        }
                    }
                }
            }

            // If the player service isn't bound, just invalidate existing
            // caches that can't be validated
            else {
                // The unbound pass only invalidates: no download starts and no playback state is
                // touched.
                n = owner.playlist.size();
                for ( i = 0; i < n  &&  !isCancelled(); ++i ) {
                    item = owner.playlist.getItem( i );
                    if ( item == null )
                        continue;

                    itemPath = item.getUri();
                    if ( owner.audioCacheService.containsItem( itemPath ) ) {
                        if ( owner.audioCacheService.getCacheItem( itemPath ).isDownloaded() ) {
                            // Same rule as the bound pass: a downloaded entry survives only when
                            // connected and owner.isCached accepts the path.
                            if ( !validCacheExists  || !owner.isCached( itemPath ) ) {
                                owner.audioCacheService.setDownloaded( itemPath, false );
                                hasChanges = true;
                            }
                        }
                    }
                }
            }
        }

        // Boxed for the untyped AsyncTask result and cast back to Boolean in onPostExecute.
        return new Boolean( hasChanges );
    }


    @Override
    protected final void onPostExecute( Object result )
    {
        Boolean hasChanges = (Boolean)result;

        // onPostExecute runs on the UI thread, so the adapter can be notified here directly.
        if ( !isCancelled()  &&  hasChanges ) {
            // Update the list adapter
            BaseAdapter listAdapter = (BaseAdapter)owner.getListAdapter();
            if ( listAdapter != null ) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * No cleanup on cancellation; partial cache updates remain.
     */
    @Override
    protected final void onCancelled()
    {
    }

}
