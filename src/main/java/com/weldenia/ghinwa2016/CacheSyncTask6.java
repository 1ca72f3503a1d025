/*
 * Background task that brings the cache service's per-item records in line with the playlist and
 * the player, then refreshes the list on the UI thread if any record changed. doInBackground walks
 * the playlist once, clearing downloaded flags that no longer hold, starting queued downloads when
 * allowed and setting each item's state from the player. It returns a Boolean change flag that
 * onPostExecute reads. It shares playlist, cacheService and audioService with the Audio92023
 * activity held in audio.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask6 extends AsyncTask {

    // Brings the cache states of the playlist items in line with the player; returns whether anything changed.
    @Override
    protected final Object doInBackground(Object aobj[]) {
        boolean flag;
        // Without both a playlist and a cache service there is nothing to reconcile, so the task
        // reports no change and the list is not refreshed.
        if (audio.playlist == null || audio.cacheService == null) {
            if (audio.playlist != null) {
                AudioCacheService service = audio.cacheService;
            }
            flag = false;
        } else {
            // Both values are read once per run, so every item in one pass is judged against the
            // same connectivity and download permission.
            boolean flag1 = ConnectivityUtil.isConnected();
            boolean flag2 = ConnectivityUtil.isDownloadAllowed();
            if (audio.audioService != null) {
                // The player's current item only counts when the service holds this same playlist;
                // otherwise an empty item is used, and the later checks also require this flag.
                boolean flag3 = audio.playlist.matches(audio.audioService.getPlaylist());
                AudioItem audioitem;
                int i;
                int j;
                if (flag3) {
                    audioitem = audio.audioService.getCurrentItem();
                } else {
                    audioitem = AudioItem.empty();
                }
                j = audio.playlist.size();
                flag = false;
                i = 0;
                while (i < j) {
                    // Checked before each item so a cancelled task stops partway; after cancel,
                    // AsyncTask calls onCancelled instead of onPostExecute, so no refresh follows.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem audioitem1 = audio.playlist.getItem(i);
                    if (audioitem1 != null) {
                        String s = audioitem1.getUri();
                        boolean flag4 = audioitem1.matches(audioitem);
                        if (audio.cacheService.containsItem(s)) {
                            CacheItem cacheitem = audio.cacheService.getCacheItem(s);
                            // A downloaded record is cleared when the device is offline or the
                            // file is no longer cached; for example, online with isCached false
                            // still clears it.
                            if (cacheitem.isDownloaded() && (!flag1 || !audio.isCached(s))) {
                                audio.cacheService.setDownloaded(s, false);
                                flag = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            if (flag2 && cachestate == CacheState.QUEUED) {
                                // A queued item starts downloading only when it is downloadable
                                // and not a live stream.
                                if (audioitem1.isDownloadable() && !audioitem1.getMediaType().isLiveStream()) {
                                    audio.cacheService.startDownload(audioitem1.getUri(), false, false);
                                }
                            } else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag4)) {
                                audio.cacheService.setStatus(s, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // The current item gets the player's live state even when containsItem was
                        // false; streaming wins over playing by branch order, and a player neither
                        // playing nor paused leaves the status unchanged.
                        if (flag3 && flag4) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.cacheService.setStatus(s, CacheState.STREAMING);
                                    flag = true;
                                } else {
                                    audio.cacheService.setStatus(s, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.cacheService.setStatus(s, CacheState.PAUSED);
                                flag = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // With no player bound, only the downloaded flags are checked; no states change
                // and no downloads start.
                int k = audio.playlist.size();
                flag = false;
                int l = 0;
                while (l < k) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem audioitem2 = audio.playlist.getItem(l);
                    if (audioitem2 != null) {
                        String s1 = audioitem2.getUri();
                        if (audio.cacheService.containsItem(s1) && audio.cacheService.getCacheItem(s1).isDownloaded() && (!flag1 || !audio.isCached(s1))) {
                            audio.cacheService.setDownloaded(s1, false);
                            flag = true;
                        }
                    }
                    l++;
                }
            }
        }
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean)obj;
        // The list is refreshed only after a run that changed something and was not cancelled.
        if (!isCancelled() && boolean1.booleanValue()) {
            // The list adapter must be a BaseAdapter; a null adapter is skipped.
            BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
            if (baseadapter != null) {
                baseadapter.notifyDataSetChanged();
            }
        }
    }

    Audio92023 audio;
}
