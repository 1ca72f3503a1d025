/*
 * Runs one background pass over Audio63353's playlist that brings each cache entry in line with
 * connectivity and playback. Entries marked downloaded are reset when offline or when isCached is
 * false. Queued entries start downloading when downloads are allowed, stale PLAYING or STREAMING
 * entries become STOPPED, and the player's current track takes its status from the service.
 * doInBackground returns whether anything changed, and onPostExecute redraws the list only then.
 * The activity field must be set before execute() because the constructor leaves it null.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask2 extends AsyncTask {
    /**
     * Read from the worker thread throughout doInBackground; a null value makes it throw at the
     * first access.
     */
    Audio63353 activity;

    CacheStateRefreshTask2() {
    }

    @Override
    protected final Object doInBackground(Object[] nothing) {
        boolean needsUpdate;
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            // Connectivity is read once, so the whole pass uses one snapshot even if the network
            // changes midway.
            boolean connected = ConnectivityUtil.isConnected();
            boolean wifi = ConnectivityUtil.isDownloadAllowed();
            if (this.activity.audioService != null) {
                // isCurrent is true only when the shown playlist matches the service's. Otherwise
                // AudioItem.empty() is used, and the status block at the end is skipped because
                // isCurrent is false.
                boolean isCurrent = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                AudioItem current = isCurrent ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int length = this.activity.playlist.size();
                needsUpdate = false;
                // Cancellation is checked before each item, so cancel() ends the loop early;
                // changes already made to the cache stay.
                for (int i = 0; i < length && !isCancelled(); i++) {
                    AudioItem track = this.activity.playlist.getItem(i);
                    if (track != null) {
                        String key = track.getUri();
                        boolean isCurrentTrack = track.matches(current);
                        if (this.activity.cacheService.containsItem(key)) {
                            CacheItem cacheItem = this.activity.cacheService.getCacheItem(key);
                            if (cacheItem.isDownloaded() && (!connected || !this.activity.isCached(key))) {
                                this.activity.cacheService.setDownloaded(key, false);
                                needsUpdate = true;
                            }
                            CacheState status = cacheItem.getState();
                            if (wifi && status == CacheState.QUEUED) {
                                // Queued remote tracks start downloading
                                if (track.isDownloadable() && !track.getMediaType().isLiveStream()) {
                                    this.activity.cacheService.startDownload(track.getUri(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!isCurrent || !isCurrentTrack)) {
                                // Example: an entry still PLAYING for item 2 while the player is
                                // on item 5 is set to STOPPED here, and item 5's entry is then set
                                // further down.
                                this.activity.cacheService.setStatus(key, CacheState.STOPPED);
                                needsUpdate = true;
                            }
                        }
                        // needsUpdate is set even when the status already had that value, so while
                        // a track plays or is paused every pass triggers a redraw. A stopped
                        // player leaves the current entry alone.
                        if (isCurrent && isCurrentTrack) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(key, CacheState.STREAMING);
                                    needsUpdate = true;
                                } else {
                                    this.activity.cacheService.setStatus(key, CacheState.PLAYING);
                                    needsUpdate = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(key, CacheState.PAUSED);
                                needsUpdate = true;
                            }
                        }
                    }
                }
            } else {
                // Without a player service only the downloaded check runs; statuses are left
                // untouched.
                int length2 = this.activity.playlist.size();
                needsUpdate = false;
                for (int i2 = 0; i2 < length2 && !isCancelled(); i2++) {
                    AudioItem track2 = this.activity.playlist.getItem(i2);
                    if (track2 != null) {
                        String key2 = track2.getUri();
                        if (this.activity.cacheService.containsItem(key2) && this.activity.cacheService.getCacheItem(key2).isDownloaded() && (!connected || !this.activity.isCached(key2))) {
                            this.activity.cacheService.setDownloaded(key2, false);
                            needsUpdate = true;
                        }
                    }
                }
            }
        } else {
            needsUpdate = false;
        }
        return new Boolean(needsUpdate);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean needsUpdate = (Boolean) result;
        // Only a true result leads to notifyDataSetChanged, so a pass that changed nothing causes
        // no redraw.
        if (!isCancelled() && needsUpdate.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
