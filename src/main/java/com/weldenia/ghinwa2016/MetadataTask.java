/*
 * Runs in the background to bring the cache service's per-item states in line with the Audio74615
 * playlist and player, then redraws the list if anything changed. playerActivity must be set
 * before execute, since doInBackground reads it unchecked. A downloaded entry is marked not
 * downloaded unless the device is connected and Audio74615.isCached confirms it. With a player
 * service, queued items may start downloading, stray PLAYING or STREAMING marks become STOPPED,
 * and the current item gets PLAYING, STREAMING or PAUSED. Each loop stops early once the task is
 * cancelled.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class MetadataTask
        extends AsyncTask {
    Audio74615 playerActivity;

    @Override
    protected final Object doInBackground(Object[] object) {
        boolean updatedState;
        // Without a playlist or a cache service nothing changes and the result is false.
        if (this.playerActivity.playlist == null || this.playerActivity.cacheService == null) {
            if (this.playerActivity.playlist != null) {
                AudioCacheService cacheService = this.playerActivity.cacheService;
            }
            updatedState = false;
        } else {
            boolean connected = ConnectivityUtil.isConnected();
            boolean allowedByPreference = ConnectivityUtil.isDownloadAllowed();
            if (this.playerActivity.audioService != null) {
                boolean isCurrentPlaying = this.playerActivity.playlist.matches(this.playerActivity.audioService.getPlaylist());
                // When the service plays another playlist, an empty item is used for comparison,
                // so no item counts as current.
                AudioItem currentPlayingItem = isCurrentPlaying ? this.playerActivity.audioService.getCurrentItem() : AudioItem.empty();
                int playlistSize = this.playerActivity.playlist.size();
                updatedState = false;
                int i = 0;
                // sync the cache states of all items with the player's state
                while (i < playlistSize && !this.isCancelled()) {
                    AudioItem item = this.playerActivity.playlist.getItem(i);
                    if (item != null) {
                        String streamUrl = item.getUri();
                        boolean isCurrentItem = item.matches(currentPlayingItem);
                        if (this.playerActivity.cacheService.containsItem(streamUrl)) {
                            CacheItem cacheState3 = this.playerActivity.cacheService.getCacheItem(streamUrl);
                            // Example: offline (connected false), every downloaded entry is reset,
                            // even one for which isCached would return true, because keeping it
                            // needs connected && isCached.
                            if (cacheState3.isDownloaded() && !(connected && Audio74615.isCached(this.playerActivity, streamUrl))) {
                                this.playerActivity.cacheService.setDownloaded(streamUrl, false);
                                updatedState = true;
                            }
                            CacheState cacheState = cacheState3.getState();
                            // A queued item starts downloading only when the preference allows it,
                            // the item is downloadable and it is not a live stream.
                            if (allowedByPreference && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getMediaType().isLiveStream()) {
                                    this.playerActivity.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isCurrentPlaying || !isCurrentItem)) {
                                this.playerActivity.cacheService.setStatus(streamUrl, CacheState.STOPPED);
                                updatedState = true;
                            }
                        }
                        // This runs whether or not the cache has an entry for the item. A player
                        // that is neither playing nor paused leaves the status as it is.
                        if (isCurrentPlaying && isCurrentItem) {
                            if (this.playerActivity.audioService.isPlaying()) {
                                if (this.playerActivity.audioService.isStreaming()) {
                                    this.playerActivity.cacheService.setStatus(streamUrl, CacheState.STREAMING);
                                    updatedState = true;
                                } else {
                                    this.playerActivity.cacheService.setStatus(streamUrl, CacheState.PLAYING);
                                    updatedState = true;
                                }
                            } else if (this.playerActivity.audioService.isPaused()) {
                                this.playerActivity.cacheService.setStatus(streamUrl, CacheState.PAUSED);
                                updatedState = true;
                            }
                        }
                    }
                    ++i;
                }
            } else {
                int count = this.playerActivity.playlist.size();
                updatedState = false;
                int i2 = 0;
                // without a player service only stale downloads are stopped
                while (i2 < count && !this.isCancelled()) {
                    AudioItem item = this.playerActivity.playlist.getItem(i2);
                    if (item != null) {
                        String streamUrl = item.getUri();
                        if (this.playerActivity.cacheService.containsItem(streamUrl) && this.playerActivity.cacheService.getCacheItem(streamUrl).isDownloaded() && !(connected && Audio74615.isCached(this.playerActivity, streamUrl))) {
                            this.playerActivity.cacheService.setDownloaded(streamUrl, false);
                            updatedState = true;
                        }
                    }
                    ++i2;
                }
            }
        }
        // The Boolean tells onPostExecute whether a redraw is needed.
        return new Boolean(updatedState);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object object) {
        Boolean result = (Boolean) object;
        // Redraws only when the task was not cancelled and some state changed; a missing adapter
        // is skipped.
        if (!(this.isCancelled() || !result.booleanValue())) {
            BaseAdapter playlistAdapter = (BaseAdapter) this.playerActivity.getListAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.notifyDataSetChanged();
            }
        }
    }
}
