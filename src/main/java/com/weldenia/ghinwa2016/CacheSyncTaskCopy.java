/*
 * Updates cache item statuses for the activity's playlist on a background thread, then notifies
 * the list adapter on the UI thread when something changed. Each run reads the playlist, the cache
 * service and, if bound, the audio service from the activity. Stale downloaded flags are cleared
 * in both branches. The bound-service branch also starts queued downloads, stops stray playing or
 * streaming marks and copies the current item's playing, streaming or paused state from the
 * service.
 */
package com.weldenia.ghinwa2016;

//==================================================================
//AsyncTask for updating cache item statuses
//==================================================================

final class CacheSyncTaskCopy extends android.os.AsyncTask<Object, Void, Object> {
    /**
     * Set by the creator before execute and never assigned here; every background step
     * dereferences it.
     */
    Audio74605 activity;

    @Override
    protected final void onPostExecute(Object result) {
        // The cast holds because doInBackground always returns a Boolean. A cancelled task or an
        // unchanged result skips the adapter refresh.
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

        // If either the playlist or the cache service is missing, the result stays false and
        // nothing is touched.
        if (activity.playlist != null && activity.cacheService != null) {
            // Both connectivity flags are read once, so the whole pass sees one consistent network
            // state.
            boolean connected = ConnectivityUtil.isConnected();
            boolean downloadAllowed = ConnectivityUtil.isDownloadAllowed();
            int count;
            int i;

            // With no audio service there is no current item, so only the downloaded-flag check
            // runs and states are not changed.
            if (activity.audioService == null) {
                count = activity.playlist.size();
                for (i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (activity.cacheService.containsItem(url)) {
                            CacheItem cacheItem = activity.cacheService.getCacheItem(url);
                            // Clears the downloaded flag unless connected and this url's file is cached.
                            // Offline, it is always cleared.
                            if (cacheItem.isDownloaded()) {
                                boolean playingThis = false;
                                if (connected) {
                                    playingThis = Audio74605.isCached(activity, url);
                                }
                                if (!playingThis) {
                                    activity.cacheService.setDownloaded(url, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else {
                // When the service holds a different playlist, an empty item becomes current, so
                // no entry matches and every playing or streaming entry here is stopped.
                boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());

                AudioItem currentItem;
                if (samePlaylist) {
                    currentItem = activity.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }

                int total = activity.playlist.size();
                // The loop condition tests isCancelled on each pass, so cancelling stops it after
                // the current item; earlier updates are kept.
                for (int k = 0; k < total && !isCancelled(); k++) {
                    AudioItem item = activity.playlist.getItem(k);
                    if (item != null) {
                        String url = item.getUri();
                        // Matching is against the service's current item. For example, if the
                        // service moved from entry 2 to entry 3, entry 2 gets STOPPED below and
                        // entry 3 gets PLAYING, STREAMING or PAUSED.
                        boolean isCurrentItem = item.matches(currentItem);

                        if (activity.cacheService.containsItem(url)) {
                            CacheItem cacheItem = activity.cacheService.getCacheItem(url);

                            if (cacheItem.isDownloaded()) {
                                boolean playingThis = false;
                                if (connected) {
                                    playingThis = Audio74605.isCached(activity, url);
                                }
                                if (!playingThis) {
                                    activity.cacheService.setDownloaded(url, false);
                                    changed = true;
                                }
                            }

                            CacheState state = cacheItem.getState();
                            // Queued items download only when downloads are allowed and the stream
                            // is not live.
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getMediaType().isLiveStream()) {
                                    activity.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Only entries that are not the service's current item in the same
                                // playlist lose their playing or streaming mark.
                                if (!samePlaylist || !isCurrentItem) {
                                    activity.cacheService.setStatus(url, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // This runs even when the cache has no record for the url. A service that
                        // is neither playing nor paused leaves the status as it was.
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
            }
        }

        return new Boolean(changed);
    }
}
