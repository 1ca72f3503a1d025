/*
 * Brings the cache service's per-item states in line with the current network and player state in
 * the background, then refreshes the list if anything changed. doInBackground reads the activity's
 * playlist, cacheService and audioService fields and returns a Boolean flag; onPostExecute uses
 * that flag to decide whether to call notifyDataSetChanged on the list adapter. With no audio
 * service, only the downloaded marks are cleared. With one, playing, streaming and paused states
 * are also set or reset. Cancellation ends the item loops early and suppresses the refresh.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio63351CacheStatusTask extends AsyncTask {
    /**
     * Must be assigned before execute, since doInBackground dereferences it without a null check.
     */
    Audio63351 activity;

    // Brings the cache states of the playlist items in line with the player; returns whether any changed.
    @Override
    protected final Object doInBackground(Object[] objArr) {
        boolean z = false;
        // Without a playlist or a cache service there is nothing to compare, so the result is
        // false and the adapter is left alone.
        if (this.activity.playlist == null || this.activity.cacheService == null) {
            if (!(this.activity.playlist == null || this.activity.cacheService != null)) {
                AudioCacheService service = this.activity.cacheService;
            }
            return new Boolean(false);
        }
        // Network state is read once, so every item in this pass is judged against the same
        // connectivity.
        boolean wifiConnected = ConnectivityUtil.isWifiConnected();
        boolean mobileConnected = ConnectivityUtil.isMobileConnected();
        if (this.activity.audioService != null) {
            // When the service's playlist is not contained in this one, currentItem is
            // AudioItem.createEmpty(), and the samePlaylist checks below keep every entry from
            // being marked as active.
            boolean samePlaylist = this.activity.playlist.contains(this.activity.audioService.getPlaylist());
            AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.createEmpty();
            int size = this.activity.playlist.size();
            for (int i = 0; i < size && !isCancelled(); i++) {
                AudioItem audioItem = this.activity.playlist.get(i);
                if (audioItem != null) {
                    String id = audioItem.getId();
                    boolean isSameAs = audioItem.isSameAs(currentItem);
                    if (this.activity.cacheService.containsItem(id)) {
                        CacheItem cacheItem = this.activity.cacheService.getCacheItem(id);
                        // A complete download is un-marked unless Wi-Fi is up and the item is kept
                        // in cache; for example, on mobile data alone every complete item is
                        // cleared.
                        if (cacheItem.isComplete() && (!wifiConnected || !Audio63351.isKeptInCache(this.activity, id))) {
                            this.activity.cacheService.setDownloaded(id, false);
                            z = true;
                        }
                        CacheState state = cacheItem.getState();
                        // On mobile data, a queued item has its download started when it is
                        // downloadable and its policy is not enabled.
                        if (mobileConnected && state == CacheState.QUEUED) {
                            if (audioItem.isDownloadable() && !audioItem.getPolicy().isEnabled()) {
                                this.activity.cacheService.startDownload(audioItem.getId(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isSameAs)) {
                            // A PLAYING or STREAMING mark is reset to STOPPED for any item that is
                            // not the one the service is on.
                            this.activity.cacheService.setStatus(id, CacheState.STOPPED);
                            z = true;
                        }
                    }
                    // The service's current item gets STREAMING or PLAYING while the player plays,
                    // or PAUSED when paused, and is otherwise left as it is. Each of these sets
                    // reports a change, even when the state was already equal.
                    if (samePlaylist && isSameAs) {
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.cacheService.setStatus(id, CacheState.STREAMING);
                                z = true;
                            } else {
                                this.activity.cacheService.setStatus(id, CacheState.PLAYING);
                                z = true;
                            }
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.cacheService.setStatus(id, CacheState.PAUSED);
                            z = true;
                        }
                    }
                }
            }
            return new Boolean(z);
        }
        // Without an audio service, only the downloaded marks are checked, using the same Wi-Fi
        // and keep-in-cache rule as above.
        int size2 = this.activity.playlist.size();
        for (int i2 = 0; i2 < size2 && !isCancelled(); i2++) {
            AudioItem audioItem2 = this.activity.playlist.get(i2);
            if (audioItem2 != null) {
                String id2 = audioItem2.getId();
                if (this.activity.cacheService.containsItem(id2) && this.activity.cacheService.getCacheItem(id2).isComplete() && (!wifiConnected || !Audio63351.isKeptInCache(this.activity, id2))) {
                    this.activity.cacheService.setDownloaded(id2, false);
                    z = true;
                }
            }
        }
        return new Boolean(z);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        // A cancelled task or an unchanged result leaves the list as it is; otherwise the adapter,
        // if one is set, redraws.
        if (!isCancelled() && bool) {
            BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
