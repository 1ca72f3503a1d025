/*
 * Reconciles the cache service's per-item records with the playlist and playback state off the UI
 * thread, then refreshes the list if anything changed. doInBackground returns FALSE at once when
 * playlist or cacheService is null. With an audio service bound, each pass also starts queued
 * downloads, stops stale PLAYING or STREAMING entries and marks the current item; without one it
 * only clears downloaded flags. onPostExecute notifies the list adapter only for a TRUE result on
 * a task that was not cancelled.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaybackCacheRefreshTask extends AsyncTask {
    /**
     * Not set by the constructor; the caller assigns it before execute, since doInBackground reads
     * it at once.
     */
    Audio74609 audio;

    PlaybackCacheRefreshTask() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Turns TRUE after any setDownloaded or setStatus call; startDownload alone leaves it
        // FALSE.
        Object changed = Boolean.FALSE;
        if (this.audio.playlist == null || this.audio.cacheService == null) {
            if (this.audio.playlist != null) {
                AudioCacheService audioCacheService = this.audio.cacheService;
            }
            return Boolean.FALSE;
        }
        // downloaded holds the connectivity result; both checks are read once, so every item in
        // the pass uses the same values.
        boolean downloaded = ConnectivityUtil.isConnected();
        boolean downloadWifi = ConnectivityUtil.isDownloadAllowed();
        int playlistSize;
        AudioItem audioItem;
        String cacheKey;
        boolean isCurrent;
        CacheItem cacheItem;
        CacheState itemState;
        if (this.audio.audioService != null) {
            // When the playlists differ, playingItem is AudioItem.empty(), every PLAYING or
            // STREAMING entry is stopped and no item gets a playback status.
            boolean isSamePlaylist = this.audio.playlist.matches(this.audio.audioService.getPlaylist());
            AudioItem playingItem = isSamePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
            playlistSize = this.audio.playlist.size();
            // Size is read once; isCancelled is checked before each item, so a cancel stops the
            // loop between items.
            for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                audioItem = this.audio.playlist.getItem(i);
                if (audioItem != null) {
                    cacheKey = audioItem.getUri();
                    isCurrent = audioItem.matches(playingItem);
                    if (this.audio.cacheService.containsItem(cacheKey)) {
                        cacheItem = this.audio.cacheService.getCacheItem(cacheKey);
                        // A downloaded entry loses its flag unless the network is available and
                        // the key's file is cached.
                        if (cacheItem.isDownloaded() && !(downloaded && this.audio.isCached(cacheKey))) {
                            this.audio.cacheService.setDownloaded(cacheKey, false);
                            changed = Boolean.TRUE;
                        }
                        itemState = cacheItem.getState();
                        // A queued entry stays queued when downloads are not allowed, the item is
                        // not downloadable or it is a live stream.
                        if (downloadWifi && itemState == CacheState.QUEUED) {
                            if (audioItem.isDownloadable() && !audioItem.getMediaType().isLiveStream()) {
                                this.audio.cacheService.startDownload(audioItem.getUri(), false, false);
                            }
                        } else if ((itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) && (!isSamePlaylist || !isCurrent)) {
                            this.audio.cacheService.setStatus(cacheKey, CacheState.STOPPED);
                            changed = Boolean.TRUE;
                        }
                    }
                    // This step runs whether or not containsItem was true; a service that is
                    // neither playing nor paused leaves the status alone.
                    if (isSamePlaylist && isCurrent) {
                        if (this.audio.audioService.isPlaying()) {
                            if (this.audio.audioService.isStreaming()) {
                                this.audio.cacheService.setStatus(cacheKey, CacheState.STREAMING);
                                changed = Boolean.TRUE;
                            } else {
                                this.audio.cacheService.setStatus(cacheKey, CacheState.PLAYING);
                                changed = Boolean.TRUE;
                            }
                        } else if (this.audio.audioService.isPaused()) {
                            this.audio.cacheService.setStatus(cacheKey, CacheState.PAUSED);
                            changed = Boolean.TRUE;
                        }
                    }
                }
            }
        } else {
            // Without an audio service only downloaded flags are checked; statuses and queued
            // downloads are untouched.
            playlistSize = this.audio.playlist.size();
            for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                audioItem = this.audio.playlist.getItem(i);
                if (audioItem != null) {
                    cacheKey = audioItem.getUri();
                    if (this.audio.cacheService.containsItem(cacheKey)) {
                        cacheItem = this.audio.cacheService.getCacheItem(cacheKey);
                        if (cacheItem.isDownloaded() && !(downloaded && this.audio.isCached(cacheKey))) {
                            this.audio.cacheService.setDownloaded(cacheKey, false);
                            changed = Boolean.TRUE;
                        }
                    }
                }
            }
        }
        return changed;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean listChanged = (Boolean) obj;
        // A cancelled task skips the refresh even if it made changes.
        if (!isCancelled() && listChanged.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
