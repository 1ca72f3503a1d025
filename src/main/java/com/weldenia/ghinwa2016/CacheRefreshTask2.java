/*
 * Walks the owner's playlist in the background and adjusts each item's cache entry. It clears the
 * downloaded flag of missing files, starts queued downloads, and sets the playing, streaming,
 * paused or stopped status from the audio service. The boolean result reaches onPostExecute on the
 * UI thread, which redraws the list only when something changed and the task was not cancelled.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the player; returns whether anything changed
final class CacheRefreshTask2 extends AsyncTask {
    /**
     * The owning screen. It must be assigned before execute, because doInBackground dereferences
     * it without a null check.
     */
    Audio63256 audio;

    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if (audio.playlist != null && audio.cacheService != null) {
            // storageAvailable comes from isConnected and online from isDownloadAllowed. The first
            // decides whether a downloaded flag is kept; the second decides whether queued
            // downloads start.
            boolean storageAvailable = ConnectivityUtil.isConnected();
            boolean online = ConnectivityUtil.isDownloadAllowed();
            if (audio.audioService != null) {
                // When the service holds a different playlist, currentItem is AudioItem.empty(),
                // and isCurrent is only acted on together with samePlaylist.
                boolean samePlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = audio.playlist.size();
                changed = false;
                // isCancelled is checked before each item, so a cancel stops the loop between
                // items and the partial changed value is still returned.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.matches(currentItem);
                        // Items without a cache entry skip these checks but can still receive a
                        // status below if they are the current item.
                        if (audio.cacheService.containsItem(url)) {
                            CacheItem cacheitem = audio.cacheService.getCacheItem(url);
                            // The cached flag is cleared when there is no connection or the file is
                            // gone.
                            if (cacheitem.isDownloaded() && (!storageAvailable || !audio.isCached(url))) {
                                audio.cacheService.setDownloaded(url, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // Queued items download only when downloads are allowed, for cacheable
                            // items that are not live streams.
                            if (online && cachestate == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getMediaType().isLiveStream()) {
                                    audio.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                audio.cacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's status is written on every pass, and changed is set
                        // even when the status was already the same, so the list redraws on each
                        // run while playing or paused.
                        if (samePlaylist && isCurrent) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.cacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audio.cacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.cacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else {
                // With no audio service, only the downloaded flags are checked; statuses are left
                // as they are.
                int count = audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (audio.cacheService.containsItem(url) && audio.cacheService.getCacheItem(url).isDownloaded() && (!storageAvailable || !audio.isCached(url))) {
                            audio.cacheService.setDownloaded(url, false);
                            changed = true;
                        }
                    }
                }

            }
        } else {
            // Without a playlist or a cache service, nothing is touched and false is returned.
            if (audio.playlist != null) {
                AudioCacheService audiocacheservice = audio.cacheService;
            }
            changed = false;
        }
        // The result is boxed so it can be returned as the AsyncTask Object result.
        return new Boolean(changed);
    }

    protected final void onCancelled() {

    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task or a false result skips the redraw, and a null adapter is tolerated.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter) audio.getListAdapter();
            if (baseadapter != null) {
                baseadapter.notifyDataSetChanged();
            }
        }
    }
}
