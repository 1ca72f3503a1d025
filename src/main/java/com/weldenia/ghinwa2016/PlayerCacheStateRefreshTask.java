/*
 * Reconciles the cache service's entries for an Audio63253 screen's playlist with connectivity and
 * with what the playback service is doing, off the UI thread. doInBackground walks the playlist
 * and drops downloaded flags that no longer hold. It starts queued downloads when allowed and sets
 * PLAYING, STREAMING, PAUSED or STOPPED on entries. It reports through a Boolean whether anything
 * changed, and onPostExecute then redraws the list adapter. The player field is not set here and
 * must be assigned before execute.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlayerCacheStateRefreshTask extends AsyncTask {
    /**
     * Shared between doInBackground on the worker thread and onPostExecute on the UI thread.
     */
    Audio63253 player;

    protected final Object doInBackground(Object[] args) {
        boolean refreshNeeded = false;
        if(this.player.playlist != null && this.player.audioCacheService != null) {
            // Both connectivity flags are read once, at the start of the pass.
            boolean isOnline = ConnectivityUtil.isConnected();
            boolean downloadAllowed = ConnectivityUtil.isDownloadAllowed();
            if(this.player.audioService != null) {
                // True only when the service's playlist matches this screen's; otherwise
                // AudioItem.empty() is used and the later isPlaylistActive checks skip every
                // status update.
                boolean isPlaylistActive = this.player.playlist.matches(this.player.audioService.getPlaylist());
                AudioItem currentAudioItem = isPlaylistActive ? this.player.audioService.getCurrentItem() : AudioItem.empty();
                // Stops at the item count read once up front, or earlier when the task is
                // cancelled.
                for(int i = 0, iMax = this.player.playlist.size(); i < iMax && !isCancelled(); ++i) {
                    AudioItem item = this.player.playlist.getItem(i);
                    // A null item is passed over without any cache change.
                    if(item != null) {
                        String key = item.getUri();
                        boolean isCurrentTrack = item.matches(currentAudioItem);
                        if(this.player.audioCacheService.containsItem(key)) {
                            CacheItem cacheItem = this.player.audioCacheService.getCacheItem(key);
                            // A downloaded entry keeps its flag only while online and its
                            // cached file exists; otherwise it is marked not downloaded.
                            if(cacheItem.isDownloaded() && !(isOnline && this.player.isCached(key))) {
                                this.player.audioCacheService.setDownloaded(key, false);
                                refreshNeeded = true;
                            }
                            CacheState status = cacheItem.getState();
                            // Downloads start only for QUEUED entries, with downloads allowed, a
                            // downloadable item and a non-live media type; starting one does not
                            // mark the list for refresh.
                            if(downloadAllowed && status == CacheState.QUEUED) {
                                if(item.isDownloadable() && !item.getMediaType().isLiveStream()) {
                                    this.player.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            }
                            else if(status == CacheState.PLAYING || status == CacheState.STREAMING) {
                                // Example: the service moves to the next track, so the previous
                                // entry, still PLAYING, becomes STOPPED here.
                                if(!isPlaylistActive || !isCurrentTrack) {
                                    this.player.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    refreshNeeded = true;
                                }
                            }
                        }
                        // Only the active playlist's current track goes on, whether or not it had
                        // a cache entry.
                        if(!isPlaylistActive) continue;
                        if(!isCurrentTrack) continue;
                        // Order matters: isStreaming is checked inside isPlaying, so streaming
                        // wins over PLAYING. When the service is neither playing nor paused, the
                        // status is left alone.
                        if(this.player.audioService.isPlaying()) {
                            if(this.player.audioService.isStreaming()) {
                                this.player.audioCacheService.setStatus(key, CacheState.STREAMING);
                                refreshNeeded = true;
                                continue;
                            }
                            this.player.audioCacheService.setStatus(key, CacheState.PLAYING);
                            refreshNeeded = true;
                            continue;
                        }
                        if(!this.player.audioService.isPaused()) continue;
                        this.player.audioCacheService.setStatus(key, CacheState.PAUSED);
                        refreshNeeded = true;
                    }
                }
            }
            else {
                // Without a playback service, the pass only clears downloaded flags; no downloads
                // or status changes happen.
                for(int i = 0, iMax = this.player.playlist.size(); i < iMax && !isCancelled(); ++i) {
                    AudioItem item = this.player.playlist.getItem(i);
                    if(item == null) continue;
                    String key = item.getUri();
                    if(!this.player.audioCacheService.containsItem(key)) continue;
                    CacheItem cacheItem = this.player.audioCacheService.getCacheItem(key);
                    // Same keep rule as above: a downloaded flag survives only when online and
                    // isCached.
                    if(!cacheItem.isDownloaded() || isOnline && this.player.isCached(key)) continue;
                    this.player.audioCacheService.setDownloaded(key, false);
                    refreshNeeded = true;
                }
            }
        }
        else if(this.player.playlist != null) {
            AudioCacheService cacheService = this.player.audioCacheService;
        }

        // Stays false when the playlist or cache service is null, or when nothing changed.
        return new Boolean(refreshNeeded);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        Boolean needsRefresh = (Boolean)result;
        // A cancelled task does not touch the list even if entries changed.
        if(!isCancelled() && needsRefresh.booleanValue()) {
            // The adapter may be absent; a present one must be a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter)this.player.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
