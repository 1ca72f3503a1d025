/*
 * Reconciles each playlist entry's cache record with the live player and network state on a
 * background thread, then refreshes the activity's list if any record changed. The task reads and
 * writes the shared activity object, whose playlist, cache service and audio service it inspects
 * in doInBackground. That method returns whether any cache record was modified, and onPostExecute,
 * which Android runs on the main thread afterwards, uses that flag to redraw the adapter.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask7 extends AsyncTask {

    /**
     * Must be assigned before execute is called, because doInBackground dereferences it without a
     * null check.
     */
    Audio92310 activity;

    @Override
    protected final Object doInBackground(final Object[] params) {

        boolean changed = false;
        boolean streaming = false;

        boolean hasPlaylist = activity.playlist != null;
        boolean hasCache = activity.cacheService != null;
        // nothing to sync until both the playlist and the cache are available
        if (hasPlaylist && hasCache) {
            // Connectivity is read once before the loops, so every item is judged against the same
            // snapshot even if the network changes mid-loop.
            streaming = ConnectivityUtil.isConnected();
            boolean caching = ConnectivityUtil.isDownloadAllowed();
            if (activity.audioService != null) {

                // When the service is playing another playlist, this is false, so the player-state
                // block further down never runs for any item.
                boolean playing = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem currentItem = playing ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                // Cancellation is checked before each item, so the loop stops between items, and
                // changes already written stay in place.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {



                        String id = item.getUri();
                        boolean itemPlaying = item.matches(currentItem);

                        if (activity.cacheService.containsItem(id)) {
                            // the item is in cache: its cache state may need a fix
                            CacheItem cacheItem = activity.cacheService.getCacheItem(id);


                            if (cacheItem.isDownloaded()) {
                                // the item is reserved and may be released
                                boolean itemStreaming = streaming && activity.isDifferentFromLast(id);
                                if (!itemStreaming) {
                                    activity.cacheService.setDownloaded(id, false);
                                    changed = true;
                                }
                            }

                            CacheState cacheState = cacheItem.getState();
                            // A QUEUED item is left alone when downloads are not allowed, since it
                            // also fails the PLAYING/STREAMING test below.
                            if (caching && cacheState == CacheState.QUEUED) {
                                // either starts caching queued items
                                if (item.isDownloadable() && !item.getMediaType().isLiveStream()) {
                                    activity.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING
                                    || cacheState == CacheState.STREAMING) {
                                // or fixes items wrongly displayed as playing
                                if (!playing || !itemPlaying) {
                                    // For example, if an item still shows STREAMING but the
                                    // service now holds a different playlist, playing is false and
                                    // the item is reset to STOPPED.
                                    activity.cacheService.setStatus(id, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // This step does not depend on containsItem, so it runs for the current
                        // item whether or not it has a cache entry. A player that is neither
                        // playing nor paused leaves the status untouched.
                        if (playing && itemPlaying) {
                            // mark the current item with the player's state
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.cacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // even without the audio service reserved items are released wherever possible
                int count = activity.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    boolean itemCached;
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        // The short-circuit means getCacheItem is called only for ids the cache
                        // contains.
                        itemCached = activity.cacheService.containsItem(id)
                                && activity.cacheService.getCacheItem(id).isDownloaded();
                        if (itemCached && !(streaming && activity.isDifferentFromLast(id))) {
                            // the item is reserved and may be released
                            activity.cacheService.setDownloaded(id, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (activity.playlist !=null) {
                AudioCacheService cacheService = activity.cacheService;
            }
        }
        // changed becomes true only through setDownloaded or setStatus; starting a download alone
        // does not set it.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // The cast holds because doInBackground always returns a Boolean.
        Boolean changed = (Boolean) result;
        // Skipping the refresh after cancellation avoids touching the adapter once the task has
        // been abandoned.
        if (!isCancelled() && changed) {
            // notifyDataSetChanged makes the list rebind its rows so they show the updated cache
            // states.
            BaseAdapter audioAdapter = (BaseAdapter) activity.getListAdapter();
            if (audioAdapter != null) {
                audioAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {

    }
}
