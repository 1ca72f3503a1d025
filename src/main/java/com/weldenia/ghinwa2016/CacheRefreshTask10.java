/*
 * Runs a background pass that reconciles the cache entries of Audio85994's playlist with
 * connectivity and playback. A track found in cacheService loses its downloaded mark unless the
 * device is online and isCached holds. When an audio service is bound, queued tracks start
 * downloading if downloads are allowed, and stale PLAYING or STREAMING marks become STOPPED. The
 * current track is then marked PLAYING, STREAMING or PAUSED. doInBackground returns whether any
 * mark changed, and onPostExecute then refreshes the list adapter unless the task was cancelled.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask10 extends AsyncTask {
    /**
     * The constructor does not set this field, so it must be assigned before execute, because
     * doInBackground reads it at once.
     */
    Audio85994 activity;

    CacheRefreshTask10() {
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        if (activity.playlist != null && activity.cacheService != null) {
            // Both checks are read once per run, so a connectivity change during the loop only
            // takes effect on the next run.
            boolean online = ConnectivityUtil.isConnected();
            boolean wifi = ConnectivityUtil.isDownloadAllowed();
            boolean changed = false;
            if (activity.audioService != null) {
                // When this check holds, each track is compared with the service's current item.
                // Otherwise it is compared with AudioItem.empty().
                boolean shouldIgnoreQueued = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem playingItem = shouldIgnoreQueued ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int playlistSize = activity.playlist.size();
                int i = 0;
                // isCancelled is checked before each track, so a cancelled task stops early and
                // returns whatever it changed up to that point.
                while (i < playlistSize && !isCancelled()) {
                    AudioItem track = activity.playlist.getItem(i);
                    if (track != null) {
                        String trackId = track.getUri();
                        boolean isPlayingItem = track.matches(playingItem);
                        if (activity.cacheService.containsItem(trackId)) {
                            CacheItem cacheItem = activity.cacheService.getCacheItem(trackId);
                            if (cacheItem.isDownloaded() && !(online && Audio85994.isCached(activity, trackId))) {
                                activity.cacheService.setDownloaded(trackId, false);
                                changed = true;
                            }
                            CacheState status = cacheItem.getState();
                            // startDownload does not set changed, so starting a download alone
                            // does not refresh the list.
                            if (wifi && status == CacheState.QUEUED) {
                                if (track.isDownloadable() && !track.getMediaType().isLiveStream()) {
                                    activity.cacheService.startDownload(track.getUri(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!shouldIgnoreQueued || !isPlayingItem)) {
                                activity.cacheService.setStatus(trackId, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs after the stop check, so the current track's mark is rewritten
                        // from the live player state. If the service is neither playing nor
                        // paused, the mark stays as it was.
                        if (shouldIgnoreQueued && isPlayingItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(trackId, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.cacheService.setStatus(trackId, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(trackId, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // Without an audio service, only downloaded marks are checked and no status is
                // changed.
                int playlistSize = activity.playlist.size();
                int i = 0;
                while (i < playlistSize && !isCancelled()) {
                    AudioItem track = activity.playlist.getItem(i);
                    if (track != null) {
                        String trackId = track.getUri();
                        if (activity.cacheService.containsItem(trackId) && activity.cacheService.getCacheItem(trackId).isDownloaded()) {
                            if (!(online && Audio85994.isCached(activity, trackId))) {
                                activity.cacheService.setDownloaded(trackId, false);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            }
            return new Boolean(changed);
        } else {
            // Both paths return false, and nothing is examined when the playlist or the cache
            // service is missing.
            boolean changed;
            if (activity.playlist != null) {
                AudioCacheService audiocacheservice = activity.cacheService;
                changed = false;
            } else {
                changed = false;
            }
            return new Boolean(changed);
        }
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changedFinal = (Boolean)result;
        // isCancelled is checked again here, and a false result leaves the adapter untouched.
        if (!isCancelled() && changedFinal.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
