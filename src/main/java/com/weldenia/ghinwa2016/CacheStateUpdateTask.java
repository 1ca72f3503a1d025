/*
 * Runs off the UI thread to reconcile the cache entries of the activity's playlist with
 * connectivity and with what the audio service is playing, then asks the list adapter to redraw if
 * any entry was written. For each playlist item it clears downloaded flags that no longer hold,
 * starts queued downloads when allowed, and resets play states left on items that are no longer
 * current. It also copies the service's play or pause state onto the current item. Without an
 * audio service only the downloaded flags are reconciled. The audio field must be assigned before
 * execute, since doInBackground reads it without a null check.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask to update the cache states of the playlist items.
 */
final class CacheStateUpdateTask extends AsyncTask<Object, Void, Boolean> {
    Audio77429 audio;

    @Override
    protected Boolean doInBackground(Object... params) {
        boolean changed = false;
        
        // A missing playlist or cache service skips all work and reports no change.
        if (audio.playlist != null && audio.cacheService != null) {
            boolean mobile = ConnectivityUtil.isConnected();
            boolean downloadAllowed = ConnectivityUtil.isDownloadAllowed();
            
            if (audio.audioService != null) {
                Playlist currentList = audio.audioService.getPlaylist();
                boolean isPlayingList = audio.playlist.matches(currentList);
                // When another list is playing, AudioItem.empty() is used here, and the
                // isPlayingList checks below keep any item from counting as current.
                AudioItem currentTrack = isPlayingList ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int listSize = audio.playlist.size();
                
                // Cancellation is checked on each pass, so a cancelled run stops between items
                // with earlier writes already applied.
                for (int i = 0; i < listSize && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    
                    String id = item.getUri();
                    boolean isCurrentItem = item.matches(currentTrack);
                    
                    if (audio.cacheService.containsItem(id)) {
                        CacheItem entry = audio.cacheService.getCacheItem(id);
                        
                        if (entry.isDownloaded()) {
                            // A downloaded flag is kept only while connected and with an active
                            // entry; in every other case it is cleared.
                            boolean canUseCellular = mobile && audio.isCached(id);
                            if (!canUseCellular) {
                                audio.cacheService.setDownloaded(id, false);
                                changed = true;
                            }
                        }
                        
                        CacheState status = entry.getState();
                        
                        // A queued item starts downloading only when downloads are allowed and the
                        // item is downloadable and not a live stream; otherwise it stays queued.
                        if (downloadAllowed && status == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getMediaType().isLiveStream()) {
                                audio.cacheService.startDownload(item.getUri(), false, false);
                            }
                        } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                            // A PLAYING or STREAMING state on any item other than the current one
                            // of the playing list is treated as stale and becomes STOPPED.
                            if (!isPlayingList || !isCurrentItem) {
                                audio.cacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    
                    // Example: with the service playing item 1 of this list without streaming, an
                    // earlier PLAYING on item 0 becomes STOPPED and item 1 is set to PLAYING. If
                    // the service is neither playing nor paused, the current item's state is left
                    // as it is. Each write here sets changed, even when the state already had that
                    // value.
                    if (isPlayingList && isCurrentItem) {
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.cacheService.setStatus(id, CacheState.STREAMING);
                                changed = true;
                            } else {
                                audio.cacheService.setStatus(id, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (audio.audioService.isPaused()) {
                            audio.cacheService.setStatus(id, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without an audio service no item is current, so only downloaded flags are
                // cleared and play states are left alone.
                int listSize = audio.playlist.size();
                
                for (int i = 0; i < listSize && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    
                    String id = item.getUri();
                    if (audio.cacheService.containsItem(id)) {
                        CacheItem entry = audio.cacheService.getCacheItem(id);
                        
                        if (entry.isDownloaded()) {
                            boolean canUseCellular = mobile && audio.isCached(id);
                            if (!canUseCellular) {
                                audio.cacheService.setDownloaded(id, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        
        return new Boolean(changed);
    }

    @Override
    protected void onCancelled() { }

    @Override
    protected void onPostExecute(Boolean changed) {
        // A cancelled run, or one with no writes, skips the redraw; an absent adapter is
        // tolerated.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
