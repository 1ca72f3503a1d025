/*
 * Reconciles the cache service's per-item records with the activity's playlist on a background
 * thread, then refreshes the list adapter on the UI thread if anything changed. It reads the
 * playlist, the cache service and the audio service from the activity. Without an audio service it
 * only clears stale downloaded flags. With one, it also starts queued downloads and marks the
 * service's current item as playing, streaming or paused while stopping the others.
 */
package com.weldenia.ghinwa2016;

//================================================================
//AsyncTask for cache synchronization
//================================================================

final class CacheSyncTask extends android.os.AsyncTask<Object, Void, Object> {
    /**
     * Assigned by whoever creates the task and never set here. It must be non-null before execute,
     * since every background step reads it.
     */
    Audio63245 activity;

    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground always returns a Boolean, so this cast holds. The adapter is refreshed
        // only if the task was not cancelled and reported a change.
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed) {
            android.widget.BaseAdapter adapter = (android.widget.BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        boolean changed = false;

        // Without a playlist or a cache service there is nothing to compare, so the task reports
        // no change.
        if (activity.playlist == null || activity.cacheService == null) {
            return new Boolean(false);
        }

        // Connectivity and the download permission are sampled once per run, so a network change
        // during the loop is only seen on the next run.
        boolean connected = ConnectivityUtil.isConnected();
        boolean downloadAllowed = ConnectivityUtil.isDownloadAllowed();
        int count;
        int i;

        if (activity.audioService != null) {
            boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
            // If the service is playing another playlist, an empty item is used as current so that
            // no entry here matches it. Every playing or streaming entry is then reset to stopped.
            AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

            count = activity.playlist.size();
            // isCancelled is checked on each step so cancellation ends the loop early; changes
            // already made stay in the cache.
            for (i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    String url = item.getUri();
                    boolean isCurrentItem = item.matches(currentItem);

                    if (activity.cacheService.containsItem(url)) {
                        CacheItem cacheItem = activity.cacheService.getCacheItem(url);

                        // A downloaded entry has its flag cleared unless, while connected, its
                        // cached file exists. Offline, it is always cleared.
                        if (cacheItem.isDownloaded()) {
                            boolean playingThis = false;
                            if (connected) {
                                playingThis = activity.isTrackCached(url);
                            }
                            if (!playingThis) {
                                activity.cacheService.setDownloaded(url, false);
                                changed = true;
                            }
                        }

                        CacheState state = cacheItem.getState();
                        // A queued entry starts downloading only when downloads are allowed and
                        // the item is downloadable and not a live stream. Otherwise it stays
                        // queued.
                        if (downloadAllowed && state == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getMediaType().isLiveStream()) {
                                activity.cacheService.startDownload(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // A playing or streaming mark on anything but the service's current
                            // item is reset to STOPPED, for example the previous track after the
                            // service moves on.
                            if (!samePlaylist || !isCurrentItem) {
                                activity.cacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // The current item's status is taken from the service regardless of whether
                    // containsItem matched above. A service that is neither playing nor paused
                    // leaves the status unchanged.
                    if (samePlaylist && isCurrentItem) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setStatus(url, CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.cacheService.setStatus(url, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.cacheService.setStatus(url, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // With no audio service bound, only the downloaded-flag check runs and states are left
            // as they are.
            count = activity.playlist.size();
            for (i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    String url = item.getUri();
                    if (activity.cacheService.containsItem(url)) {
                        CacheItem cacheItem = activity.cacheService.getCacheItem(url);
                        if (cacheItem.isDownloaded()) {
                            boolean playingThis = false;
                            if (connected) {
                                playingThis = activity.isTrackCached(url);
                            }
                            if (!playingThis) {
                                activity.cacheService.setDownloaded(url, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }
}
