/*
 * Background pass that brings the cache service's per-track records in line with the playlist and
 * the player, then asks the list to redraw if anything changed. doInBackground walks each playlist
 * item: records flagged downloaded but not found through isCached are reset, queued items start
 * downloading when allowed, stale playing or streaming marks are stopped, and the player's current
 * item gets its live state. Its Boolean result reaches onPostExecute on the UI thread, which
 * notifies the adapter only when it is true and the task was not cancelled. The audio field must
 * be assigned before execute, since the constructor leaves it null.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {
    Audio63261 audio;

    CacheRefreshTask3() {
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        boolean changed;
        if (this.audio.playlist != null && this.audio.cacheService != null) {
            // Both checks are taken once per run, not once per item.
            boolean storageAvailable = ConnectivityUtil.isConnected();
            boolean connected = ConnectivityUtil.isDownloadAllowed();
            // Without a player service only the downloaded-flag reset runs; no state marks are
            // written.
            if (this.audio.audioService != null) {
                boolean samePlaylist = this.audio.playlist.matches(this.audio.audioService.getPlaylist());
                // When the service holds another playlist an empty item is used as current;
                // isCurrent only matters when samePlaylist is true, as both later tests show.
                AudioItem current = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.audio.playlist.size();
                changed = false;
                // isCancelled is checked before each item, so a cancel stops the walk early and
                // the changes made so far still count in the result.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean isCurrent = item.matches(current);
                        if (this.audio.cacheService.containsItem(id)) {
                            CacheItem cacheItem = this.audio.cacheService.getCacheItem(id);
                            // Entries marked cached whose file can no longer be found are reset
                            if (cacheItem.isDownloaded() && !(storageAvailable && this.audio.isCached(id))) {
                                this.audio.cacheService.setDownloaded(id, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued item starts downloading only when the connected flag is
                            // true and the item is downloadable and not a live stream.
                            if (connected && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getMediaType().isLiveStream()) {
                                    this.audio.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.audio.cacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is written even when it has no cache record,
                        // and a player that is neither playing nor paused leaves the mark as it
                        // is.
                        if (samePlaylist && isCurrent) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.cacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.cacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                int count = this.audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (this.audio.cacheService.containsItem(id) && this.audio.cacheService.getCacheItem(id).isDownloaded()
                                && !(storageAvailable && this.audio.isCached(id))) {
                            this.audio.cacheService.setDownloaded(id, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (this.audio.playlist != null) {
                AudioCacheService audioCacheService = this.audio.cacheService;
            }
            changed = false;
        }
        // changed is true if any record was altered on either branch, and it alone decides the
        // redraw in onPostExecute.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        // A cancelled task skips the redraw even if records were changed.
        if (!isCancelled() && bool.booleanValue()) {
            // getListAdapter can return null, so the notify is skipped then.
            BaseAdapter baseAdapter = (BaseAdapter) this.audio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
