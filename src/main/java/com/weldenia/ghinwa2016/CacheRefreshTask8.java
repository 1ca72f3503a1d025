/*
 * Background pass that reconciles the cache service's flags for each playlist item with
 * connectivity and playback state, and returns whether anything changed. With a bound audio
 * service it also queues downloads, stops stale PLAYING or STREAMING items and sets the current
 * item's status. Without one it only clears downloaded flags. onPostExecute refreshes the list
 * adapter when the pass reports a change.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask8 extends AsyncTask<Void, Void, Boolean> {
    /**
     * Must be set by the caller before execute, because doInBackground reads its playlist and
     * services off the main thread.
     */
    Audio85978 activity;

    @Override
    protected Boolean doInBackground(Void... args) {
        boolean changed = false;

        // Without a playlist or a cache service the task changes nothing and reports false.
        if (activity.playlist != null && activity.cacheService != null) {
            boolean isWifi = ConnectivityUtil.isConnected();
            boolean isOnline = ConnectivityUtil.isDownloadAllowed();

            if (activity.audioService != null) {
                // sameList decides whether the service's current item belongs to this playlist;
                // when it doesn't, items are compared against AudioItem.empty() instead.
                boolean sameList = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem currentItem = sameList ? activity.audioService.getCurrentItem() : AudioItem.empty();

                int count = activity.playlist.size();
                // count is read once, so the loop bound stays fixed for the whole pass;
                // isCancelled is checked before each item.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean isCurrent = item.matches(currentItem);
                        if (activity.cacheService.containsItem(id)) {
                            CacheItem cacheItem = activity.cacheService.getCacheItem(id);
                            if (cacheItem.isDownloaded()) {
                                // A downloaded flag survives only on Wi-Fi for the item
                                // isCached reports. Every other downloaded item is cleared.
                                boolean shouldKeep = isWifi && Audio85978.isCached(activity, id);
                                if (!shouldKeep) {
                                    activity.cacheService.setDownloaded(id, false);
                                    changed = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // A QUEUED item starts downloading only when downloads are allowed,
                            // the item is downloadable and it is not a live stream. Starting a
                            // download is not counted as a change.
                            if (isOnline && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getMediaType().isLiveStream()) {
                                    activity.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                if (!sameList || !isCurrent) {
                                    activity.cacheService.setStatus(id, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The current item's status is then set from the service: STREAMING or
                        // PLAYING while playing, PAUSED when paused, and left unchanged otherwise.
                        // This runs even for items the cache service doesn't contain.
                        if (sameList && isCurrent) {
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
                // Without an audio service only downloaded flags are reconciled; statuses are left
                // as they are.
                int count = activity.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (activity.cacheService.containsItem(id)) {
                            CacheItem cacheItem = activity.cacheService.getCacheItem(id);
                            if (cacheItem.isDownloaded()) {
                                boolean shouldKeep = isWifi && Audio85978.isCached(activity, id);
                                if (!shouldKeep) {
                                    activity.cacheService.setDownloaded(id, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        boolean changed = result.booleanValue();
        // A cancelled task or an unchanged pass skips notifyDataSetChanged.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
