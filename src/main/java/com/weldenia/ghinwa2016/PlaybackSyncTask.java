/*
 * Brings the cache service's per-item flags and states in line with the playlist and playback, off
 * the UI thread, then refreshes the list if anything changed. For each playlist item with a cache
 * entry, doInBackground clears the downloaded flag when offline or when isCached fails. With an
 * audio service bound, it also starts queued downloads, stops stale PLAYING or STREAMING entries
 * and sets the current item's state. The Boolean it returns tells onPostExecute whether to call
 * notifyDataSetChanged.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaybackSyncTask extends AsyncTask {

    /**
     * Read without null checks throughout, so it must be assigned before the task executes.
     */
    Audio74611
            activity;

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed;
        // If playlist or cacheService is null, the else branch returns false and nothing is
        // changed.
        if (activity.playlist != null && activity.cacheService != null) {
            boolean connected;
            boolean downloadAllowed;
            int count;
            int index;
            connected = ConnectivityUtil.isConnected();
            downloadAllowed = ConnectivityUtil.isDownloadAllowed();
            if (activity.audioService != null) {
                boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                // currentItem comes from the service only when samePlaylist holds; otherwise
                // AudioItem.empty() is used. In that case isCurrent has no effect, because each
                // later use also tests samePlaylist.
                AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                count = activity.playlist.size();
                changed = false;


                for (int position = 0; position < count; position++) {
                    // Cancellation is checked before each item, and the task returns the changed
                    // value gathered so far.
                    if (isCancelled()) {
                        return new Boolean(changed);
                    }
                    AudioItem item = activity.playlist.getItem(position);
                    if (item == null) {
                        continue;
                    }
                    String id = item.getUri();
                    boolean isCurrent;
                    if (item.matches(currentItem)) {
                        isCurrent = true;
                    } else {
                        isCurrent = false;
                    }
                    if (activity.cacheService.containsItem(id)) {
                        CacheItem cacheItem = activity.cacheService.getCacheItem(id);
                        // A cached flag is cleared when the device is offline or the entry's file is not
                        // cached.
                        if (cacheItem.isDownloaded() && (!connected || !activity.isCached(id))) {
                            activity.cacheService.setDownloaded(id, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // A QUEUED entry starts a download only when downloads are allowed, the
                        // item is downloadable and its media type is not a live stream. Starting a
                        // download does not set changed.
                        if (downloadAllowed && state == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getMediaType().isLiveStream()) {
                                activity.cacheService.startDownload(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // For example, if item 2 is PLAYING but the service's current item is
                            // item 5, item 2 is set to STOPPED and changed becomes true.
                            if (!samePlaylist || !isCurrent) {
                                activity.cacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // The current item's state follows the service: PAUSED when paused, STREAMING
                    // when playing a stream, otherwise PLAYING. Nothing is set when the service is
                    // neither playing nor paused. This step runs even when the item has no cache
                    // entry.
                    if (samePlaylist && isCurrent) {
                        if (!activity.audioService.isPlaying()) {
                            if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        } else if (activity.audioService.isStreaming()) {
                            activity.cacheService.setStatus(id, CacheState.STREAMING);
                            changed = true;
                        } else {
                            activity.cacheService.setStatus(id, CacheState.PLAYING);
                            changed = true;
                        }
                    }
                }
            } else {
                // With no audio service bound, only the downloaded-flag check runs.
                count = activity.playlist.size();
                changed = false;
                index = 0;
                while (index < count) {
                    if (isCancelled()) {
                        return new Boolean(changed);
                    }
                    AudioItem item = activity.playlist.getItem(index);
                    if (item != null) {
                        String id = item.getUri();
                        if (activity.cacheService.containsItem(id)) {
                            CacheItem cacheItem = activity.cacheService.getCacheItem(id);
                            if (cacheItem.isDownloaded() && (!connected || !activity.isCached(id))) {
                                activity.cacheService.setDownloaded(id, false);
                                changed = true;
                            }
                        }
                    }
                    index++;
                }
            }
        } else {
            if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }
}
