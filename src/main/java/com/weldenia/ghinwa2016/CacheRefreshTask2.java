package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the player; returns whether anything changed
final class CacheRefreshTask2 extends AsyncTask {
    Audio63258 audio;

    /**
     * Runs off the UI thread; each loop checks isCancelled, so a cancelled task stops early but
     * keeps changes already made.
     */
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if (audio.playlist != null && audio.cacheService != null) {
            boolean storageAvailable = ConnectivityUtil.isStorageAvailable();
            boolean online = ConnectivityUtil.isOnline();
            if (audio.audioService != null) {
                boolean samePlaylist = audio.playlist.isSame(audio.audioService.getPlaylist());
                // With a different playlist the empty item is used, and isCurrent is then read
                // only together with samePlaylist.
                AudioItem currentItem = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.get(i);
                    if (item != null) {
                        String url = item.getUrl();
                        boolean isCurrent = item.isSame(currentItem);
                        if (audio.cacheService.contains(url)) {
                            CacheItem cacheitem = audio.cacheService.get(url);
                            // The cached flag is cleared when storage is unavailable or the url is
                            // not in use.
                            if (cacheitem.isCached() && (!storageAvailable || !Audio63258.isItemInUse(audio, url))) {
                                audio.cacheService.setCached(url, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // Queued items download only when online, cacheable and not from a
                            // stream source.
                            if (online && cachestate == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isStream()) {
                                    audio.cacheService.download(item.getUrl(), false, false);
                                }
                            } else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                audio.cacheService.setState(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item is marked from the live player as streaming, playing or
                        // paused; a stopped player leaves its state unchanged.
                        if (samePlaylist && isCurrent) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.cacheService.setState(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audio.cacheService.setState(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.cacheService.setState(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else {
                // Without the audio service only the cached flags are checked; states and
                // downloads are left alone.
                int count = audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.get(i);
                    if (item != null) {
                        String url = item.getUrl();
                        if (audio.cacheService.contains(url) && audio.cacheService.get(url).isCached() && (!storageAvailable || !Audio63258.isItemInUse(audio, url))) {
                            audio.cacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                }

            }
        } else {
            if (audio.playlist != null) {
                AudioCacheService audiocacheservice = audio.cacheService;
            }
            changed = false;
        }
        // True tells onPostExecute to refresh the list.
        return new Boolean(changed);
    }

    protected final void onCancelled() {

    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The adapter refreshes only if the task was not cancelled and something changed.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter) audio.getListAdapter();
            if (baseadapter != null) {
                baseadapter.notifyDataSetChanged();
            }
        }
    }
}
