/*
 * Brings cache entries in line with the playlist and playback state in the background. For each
 * playlist item it clears stale downloaded flags and starts queued downloads when downloads are
 * allowed. It also sets or resets playing, streaming and paused status to match the audio service.
 * Without an audio service only the downloaded flags are checked. doInBackground returns whether
 * anything changed, and onPostExecute then refreshes the list adapter.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask6 extends AsyncTask {
    /**
     * The constructor leaves this null, and doInBackground dereferences it at once, so it has to
     * be set before execute.
     */
    Audio74606 audio;

    CacheRefreshTask6() {
        super();
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        // Becomes true once any cache entry is changed; it decides whether the list is redrawn.
        boolean flag1;
        if (audio.playlist != null && audio.audioCacheService != null) {
            boolean flag2 = ConnectivityUtil.isConnected();
            boolean flag3 = ConnectivityUtil.isDownloadAllowed();
            if (audio.audioService != null) {
                // flag4 says the service holds this same playlist. Only then is the service's
                // current item used for comparison; otherwise AudioItem.empty() is compared.
                boolean flag4 = audio.playlist.matches(audio.audioService.getPlaylist());
                AudioItem audioitem = flag4 ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int k = audio.playlist.size();
                flag1 = false;
                // The loop checks isCancelled on each pass so that a cancelled task stops early.
                // AsyncTask calls onCancelled rather than onPostExecute for a cancelled task, so
                // the partial result is dropped.
                for (int i1 = 0; i1 < k && !isCancelled(); i1++) {
                    AudioItem audioitem3 = audio.playlist.getItem(i1);
                    if (audioitem3 != null) {
                        String s1 = audioitem3.getUri();
                        boolean flag12 = audioitem3.matches(audioitem);
                        if (audio.audioCacheService.containsItem(s1)) {
                            CacheItem cacheitem = audio.audioCacheService.getCacheItem(s1);
                            // A downloaded flag is cleared unless the device is connected and the
                            // item's file is cached.
                            if (cacheitem.isDownloaded() && !(flag2 && audio.isCached(s1))) {
                                audio.audioCacheService.setDownloaded(s1, false);
                                flag1 = true;
                            }
                            CacheState state = cacheitem.getState();
                            // A queued item starts downloading only when downloads are allowed,
                            // the item is downloadable and it is not a live stream.
                            if (flag3 && state == CacheState.QUEUED) {
                                if (audioitem3.isDownloadable() && !audioitem3.getMediaType().isLiveStream())
                                    audio.audioCacheService.startDownload(audioitem3.getUri(), false, false);
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!flag4 || !flag12)) {
                                // only the item the service is on may stay marked as playing
                                audio.audioCacheService.setStatus(s1, CacheState.STOPPED);
                                flag1 = true;
                            }
                        }
                        // For the service's current item, status follows the player: STREAMING or
                        // PLAYING while it plays, and PAUSED when it is paused. In any other state
                        // the status is left as it is.
                        if (flag4 && flag12) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setStatus(s1, CacheState.STREAMING);
                                    flag1 = true;
                                } else {
                                    audio.audioCacheService.setStatus(s1, CacheState.PLAYING);
                                    flag1 = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(s1, CacheState.PAUSED);
                                flag1 = true;
                            }
                        }
                    }
                }
            } else {
                // Without the audio service, only the downloaded-flag check runs and no status is
                // changed.
                int l = audio.playlist.size();
                flag1 = false;
                for (int j = 0; j < l && !isCancelled(); j++) {
                    AudioItem audioitem4 = audio.playlist.getItem(j);
                    if (audioitem4 != null) {
                        String s2 = audioitem4.getUri();
                        if (audio.audioCacheService.containsItem(s2) && audio.audioCacheService.getCacheItem(s2).isDownloaded()
                                && !(flag2 && audio.isCached(s2))) {
                            audio.audioCacheService.setDownloaded(s2, false);
                            flag1 = true;
                        }
                    }
                }
            }
        } else {
            if (audio.playlist != null) {
                AudioCacheService audioCacheService = audio.audioCacheService;
            }
            flag1 = false;
        }
        return new Boolean(flag1);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean)obj;
        // The list is redrawn only if the task was not cancelled and something changed. The
        // adapter is cast to BaseAdapter so that notifyDataSetChanged can be called.
        if (!isCancelled() && boolean1.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
