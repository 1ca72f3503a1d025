/*
 * Runs off the UI thread over an Audio63251 playlist. It compares each item's cache entry with the
 * bound cache and playback services and rewrites downloaded flags and states. onPostExecute then
 * refreshes the list adapter when a change was made. The result is always a Boolean, which
 * onPostExecute unboxes.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Brings the cache states of the playlist's items in line with playback; yields whether any changed. */
final class CacheRefreshTask extends AsyncTask<Object, Void, Object> {

    /**
     * Assigned by the caller before execute; doInBackground and onPostExecute both read through it
     * without a null check.
     */
    Audio63251 activity;

    @Override protected final Object doInBackground(Object[] args) {
        // Without a playlist or a cache service there is nothing to compare, so the task reports
        // no change.
        if (activity.playlist == null || activity.audioCacheService == null) {
            if (activity.playlist != null && activity.audioCacheService == null) {
                return new Boolean(false);
            }
            return new Boolean(false);
        }
        boolean listChanged = false;
        // Both connectivity values are read once per run, so every item in one pass sees the same
        // answers even if the network changes partway through.
        final boolean online = ConnectivityUtil.isConnected();
        final boolean wifiOk = ConnectivityUtil.isDownloadAllowed();
        if (activity.audioService != null) {
            final boolean playlistsMatch = activity.playlist.matches(activity.audioService.getPlaylist());
            // When the service holds a different playlist, the current item is AudioItem.empty(),
            // so no item of this playlist counts as the current track.
            final AudioItem playingItem = playlistsMatch ? activity.audioService.getCurrentItem() : AudioItem.empty();
            final int size = activity.playlist.size();
            for (int i = 0; i < size; i++) {
                // Cancellation is checked once per item; changes already written stay in the cache
                // service and are still reported.
                if (isCancelled()) {
                    return new Boolean(listChanged);
                }
                final AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    final String trackUrl = item.getUri();
                    final boolean isCurrentTrack = item.matches(playingItem);
                    if (activity.audioCacheService.containsItem(trackUrl)) {
                        final CacheItem ci = activity.audioCacheService.getCacheItem(trackUrl);
                        if (ci.isDownloaded()) {
                            // A complete entry loses its downloaded flag unless the device is
                            // online and its cached file exists. Offline, every complete entry is
                            // cleared.
                            final boolean protectedByQueueOrPlaylist = online && Audio63251.isCached(activity, trackUrl);
                            if (!protectedByQueueOrPlaylist) {
                                activity.audioCacheService.setDownloaded(trackUrl, false);
                                listChanged = true;
                            }
                        }
                        final CacheState status = ci.getState();
                        // A queued entry is started only when downloads are allowed, the item is
                        // downloadable and it is not a live stream. If downloads are not allowed,
                        // a queued entry matches neither branch and is left alone.
                        if (wifiOk && status == CacheState.QUEUED) {
                            final boolean needsDownload = item.isDownloadable() && !item.getMediaType().isLiveStream();
                            if (needsDownload) {
                                activity.audioCacheService.startDownload(item.getUri(), false, false);
                            }
                        } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                            // An entry still marked playing or streaming is stopped once it is no
                            // longer the service's current track. For example, after playback
                            // moves from item 2 to item 3, item 2 becomes STOPPED.
                            if (!playlistsMatch || !isCurrentTrack) {
                                activity.audioCacheService.setStatus(trackUrl, CacheState.STOPPED);
                                listChanged = true;
                            }
                        }
                    }
                    // This runs whether or not the item has a cache entry. listChanged is set on
                    // every pass while the current track plays or is paused, even if its status
                    // was already the same.
                    if (playlistsMatch && isCurrentTrack) {
                        // Playing is checked before paused. A current track that is neither
                        // playing nor paused keeps its status and counts as no change.
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setStatus(trackUrl, CacheState.STREAMING);
                                listChanged = true;
                            } else {
                                activity.audioCacheService.setStatus(trackUrl, CacheState.PLAYING);
                                listChanged = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setStatus(trackUrl, CacheState.PAUSED);
                            listChanged = true;
                        }
                    }
                }
            }
        } else {
            // With no playback service, only downloaded flags are checked, using the same rule as
            // above; playing and streaming states are not touched.
            final int size = activity.playlist.size();
            for (int i = 0; i < size; i++) {
                if (isCancelled()) {
                    return new Boolean(listChanged);
                }
                final AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    final String trackUrl = item.getUri();
                    if (activity.audioCacheService.containsItem(trackUrl)) {
                        final CacheItem ci = activity.audioCacheService.getCacheItem(trackUrl);
                        if (ci.isDownloaded()) {
                            final boolean protectedByQueueOrPlaylist = online && Audio63251.isCached(activity, trackUrl);
                            if (!protectedByQueueOrPlaylist) {
                                activity.audioCacheService.setDownloaded(trackUrl, false);
                                listChanged = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(listChanged);
    }

    @Override protected final void onPostExecute(Object result) {
        final Boolean listChanged = (Boolean) result;
        // A cancelled task skips the refresh. The adapter is notified only when at least one entry
        // changed.
        if (!isCancelled() && listChanged.booleanValue()) {
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Nothing is undone on cancel; changes already written to the cache service remain.
     */
    @Override protected final void onCancelled() {
    }
}
