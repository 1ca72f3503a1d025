/*
 * Brings each playlist item's cache record in line with connectivity and the player on a
 * background thread, then refreshes the list on the UI thread if anything changed. doInBackground
 * walks the playlist once and returns a Boolean saying whether it changed any record.
 * onPostExecute reads that Boolean and calls notifyDataSetChanged. The audio field has no
 * constructor to set it and is read without a null check, so it must be assigned before execute.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask9 extends AsyncTask {

    /**
     * Activity whose playlist, services, isCached check and list adapter the task works on.
     */
    Audio85991 audio;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        boolean hasChanges = false;
        if (audio.playlist != null && audio.cacheService != null) {
            // Both connectivity values are read once, so every item in this pass is judged by the
            // same snapshot.
            final boolean isMobileConnected = ConnectivityUtil.isConnected();
            final boolean isWifi = ConnectivityUtil.isDownloadAllowed();
            if (audio.audioService != null) {
                // The player's current item only counts when the service holds a matching
                // playlist; otherwise the item from AudioItem.empty() is compared instead.
                boolean totalProgressValid = audio.playlist.matches(audio.audioService.getPlaylist());
                AudioItem currentItem = totalProgressValid ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int listSize = audio.playlist.size();
                // isCancelled is checked before each item, so a cancel stops the walk between
                // items.
                for (int li = 0; li < listSize && !isCancelled(); li++) {
                    AudioItem listItem = audio.playlist.getItem(li);
                    if (listItem != null) {
                        String key = listItem.getUri();
                        boolean itemInCurrentMediaPlayer = listItem.matches(currentItem);
                        // Items without a cache record skip these checks but can still receive a
                        // playback status below.
                        if (audio.cacheService.containsItem(key)) {
                            CacheItem cacheItem = audio.cacheService.getCacheItem(key);
                            // An available item stays available only while connected and
                            // its file is cached (isCached); otherwise it is marked unavailable.
                            if (cacheItem.isDownloaded()) {
                                boolean updateListHighlights = false;
                                if (isMobileConnected && audio.isCached(key)) {
                                    updateListHighlights = true;
                                }

                                if (!updateListHighlights) {
                                    audio.cacheService.setDownloaded(key, false);
                                    hasChanges = true;
                                }
                            }

                            CacheState cacheState = cacheItem.getState();
                            // A queued item starts downloading only when downloads are allowed,
                            // the item is downloadable and it is not a live stream.
                            if (isWifi && cacheState == CacheState.QUEUED) {
                                if (listItem.isDownloadable()) {
                                    if (!listItem.getMediaType().isLiveStream()) {
                                        audio.cacheService.startDownload(listItem.getUri(), false, false);
                                    }
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // A record left as playing or streaming is stopped unless it is
                                // the service's current item from this playlist, for example after
                                // playback has moved to the next track.
                                if (!totalProgressValid || !itemInCurrentMediaPlayer) {
                                    audio.cacheService.setStatus(key, CacheState.STOPPED);
                                    hasChanges = true;
                                }
                            }
                        }

                        // The current item then takes its status from the service: STREAMING or
                        // PLAYING while playing, PAUSED while paused; any other player state
                        // leaves the status unchanged.
                        if (totalProgressValid && itemInCurrentMediaPlayer) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.cacheService.setStatus(key, CacheState.STREAMING);
                                } else {
                                    audio.cacheService.setStatus(key, CacheState.PLAYING);
                                }
                                hasChanges = true;
                            } else if (audio.audioService.isPaused()) {
                                audio.cacheService.setStatus(key, CacheState.PAUSED);
                                hasChanges = true;
                            }
                        }
                    }
                }
            } else {
                // With no player service bound, only the downloaded check runs and no status is
                // touched.
                int listSize = audio.playlist.size();
                for (int li = 0; li < listSize && !isCancelled(); li++) {
                    AudioItem listItem = audio.playlist.getItem(li);
                    if (listItem != null) {
                        String key = listItem.getUri();
                        if (audio.cacheService.containsItem(key)) {
                            CacheItem cacheItem = audio.cacheService.getCacheItem(key);
                            if (cacheItem.isDownloaded()) {
                                boolean updateListHighlights = false;
                                if (isMobileConnected && audio.isCached(key)) {
                                    updateListHighlights = true;
                                }

                                if (!updateListHighlights) {
                                    audio.cacheService.setDownloaded(key, false);
                                    hasChanges = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (audio.playlist != null) {
                AudioCacheService cache = audio.cacheService;
            }
        }
        return new Boolean(hasChanges);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean hasChanges = (Boolean) result;
        if (!isCancelled()) {
            if (hasChanges) {
                // The cast lets notifyDataSetChanged redraw the rows with their new cache states;
                // a null adapter means there is nothing to redraw.
                BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
