/*
 * Works off the main thread to bring the cache service's records for Audio85982's playlist in line
 * with connectivity and the audio service, then refreshes the list if anything changed. Nothing
 * here assigns the activity field, so it must be set before execute. doInBackground returns a
 * change flag, and onPostExecute uses it on the main thread to decide whether to call
 * notifyDataSetChanged.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

// Syncs the cache entries of the playlist with the connection and the player state.
final class CacheSyncTask4 extends AsyncTask {
    Audio85982 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean listChanged = false;
        // With no playlist or no cache service, nothing is checked and false is returned, so the
        // list is not refreshed.
        if(this.activity.playlist != null && this.activity.cacheService != null) {
            boolean connected = ConnectivityUtil.isConnected();
            boolean queueingEnabled = ConnectivityUtil.isQueueingEnabled();
            AudioItem currentItem;
            int trackCount;
            AudioItem item;
            String itemUrl;
            if(this.activity.audioService != null) {
                // When the service plays another playlist, currentItem is AudioItem.empty(). The
                // stop and play-state checks below also test isCurrentPlaylist, so no item here
                // counts as current, whatever sameAs returns.
                boolean isCurrentPlaylist = this.activity.playlist.sameAs(this.activity.audioService.getPlaylist());
                currentItem = isCurrentPlaylist?this.activity.audioService.getCurrentItem():AudioItem.empty();
                trackCount = this.activity.playlist.getCount();

                // Cancellation is checked before each item so the loop ends early; a cancelled
                // task gets the empty onCancelled instead of onPostExecute.
                for(int i = 0; i < trackCount && !this.isCancelled(); ++i) {
                    item = this.activity.playlist.getItem(i);
                    if(item != null) {
                        itemUrl = item.getUrl();
                        boolean isCurrentTrack = item.sameAs(currentItem);
                        if(this.activity.cacheService.containsItem(itemUrl)) {
                            boolean enabled = true;
                            CacheItem playerState = this.activity.cacheService.getCacheItem(itemUrl);
                            // A downloaded mark survives only while connected and while
                            // access$3400 accepts the URL. Offline, for example, each known
                            // downloaded entry is unmarked and listChanged is set.
                            if(playerState.isDownloaded()) {
                                enabled = connected && Audio85982.access$3400(this.activity, itemUrl);
                                if(!enabled) {
                                    this.activity.cacheService.setDownloaded(itemUrl, false);
                                    listChanged = true;
                                }
                            }

                            CacheState state1 = playerState.getStatus();
                            // A QUEUED entry starts a download only when queueing is enabled and
                            // the item is cacheable with an incomplete cache entry; this does not
                            // count as a list change.
                            if(queueingEnabled && state1 == CacheState.QUEUED) {
                                if(item.isCacheable() && !item.getCacheEntry().isComplete()) {
                                    this.activity.cacheService.startDownload(item.getUrl(), false, false);
                                }
                            } else if((state1 == CacheState.PLAYING || state1 == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentTrack)) {
                                // Reached for a PLAYING or STREAMING entry that is not the
                                // service's current track in this playlist.
                                this.activity.cacheService.setStatus(itemUrl, CacheState.STOPPED);
                                listChanged = true;
                            }
                        }

                        // The current track then takes the service's live state, even with no
                        // cache record: STREAMING or PLAYING while playing, PAUSED when paused,
                        // unchanged otherwise. Each write counts as a change.
                        if(isCurrentPlaylist && isCurrentTrack) {
                            if(this.activity.audioService.isPlaying()) {
                                if(this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(itemUrl, CacheState.STREAMING);
                                    listChanged = true;
                                } else {
                                    this.activity.cacheService.setStatus(itemUrl, CacheState.PLAYING);
                                    listChanged = true;
                                }
                            } else if(this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(itemUrl, CacheState.PAUSED);
                                listChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only download marks are checked, by the same
                // connectivity and access$3400 test, and play states stay as they are.
                trackCount = this.activity.playlist.getCount();

                for(int i = 0; i < trackCount && !this.isCancelled(); ++i) {
                    item = this.activity.playlist.getItem(i);
                    if(item != null) {
                        itemUrl = item.getUrl();
                        if(this.activity.cacheService.containsItem(itemUrl)) {
                            CacheItem playerState1 = this.activity.cacheService.getCacheItem(itemUrl);
                            if(playerState1.isDownloaded() && (!connected || !Audio85982.access$3400(this.activity, itemUrl))) {
                                this.activity.cacheService.setDownloaded(itemUrl, false);
                                listChanged = true;
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(listChanged);
    }

    @Override
    protected final void onPostExecute(Object object) {
        Boolean result = (Boolean)object;
        // The adapter must be a BaseAdapter or the cast throws.
        if(!this.isCancelled() && (boolean)result.booleanValue()) {
            ListAdapter adapter = this.activity.getListAdapter();
            if(adapter != null) {
                BaseAdapter baseAdapter = (BaseAdapter)adapter;
                baseAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected final void onCancelled() {
    }
}
