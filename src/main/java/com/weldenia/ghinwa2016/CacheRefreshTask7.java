/*
 * Background pass that brings the cache service's per-URL entries in line with the activity's
 * playlist and, when an audio service is bound, with that service's current item. doInBackground
 * visits each item: it clears cached flags, drops queued remote entries under the Wi-Fi-only
 * preference, and sets PLAYING, STREAMING, PAUSED or STOPPED. It returns whether a flag or state
 * changed, and onPostExecute refreshes the list adapter only for a true result.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask7 extends AsyncTask {
    /**
     * Set by the creator before execute; doInBackground dereferences it without a null check.
     */
    Audio74607 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean cacheChanged;

        // With no playlist or no cache service the run reports false, so the adapter is left
        // alone.
        if (audio.playlist == null || audio.cacheService == null) {
            if (audio.playlist != null) {
                final AudioCacheService cs = audio.cacheService;
            }
            cacheChanged = false;
            return new Boolean(cacheChanged);
        }
        cacheChanged = false;
        final boolean skipCache = CachePrefs.skipCache();
        final boolean cacheWifiOnly = CachePrefs.cacheWifiOnly();
        if (audio.audioService != null) {
            // The current item only counts when the service plays this playlist
            boolean allowStreaming = audio.playlist.matches(audio.audioService.getPlaylist());
            // If the service plays another playlist, allowStreaming is false and playingItem is
            // AudioItem.empty(), so no item is treated as current.
            final AudioItem playingItem = allowStreaming ? audio.audioService.getCurrentItem() : AudioItem.empty();

            final int count = audio.playlist.size();
            for (int i = 0; i < count; ++i) {
                // Checked per item; a cancelled run stops early and onPostExecute skips the
                // refresh.
                if (isCancelled()) break;
                AudioItem item = audio.playlist.getItem(i);
                if (item == null)
                    continue;
                String url = item.getUrl();

                boolean isPlayingItem = item.isSameAs(playingItem);

                if (audio.cacheService.contains(url)) {
                    final CacheItem ci = audio.cacheService.get(url);
                    // The cached flag is cleared except when skipCache is on and the track is
                    // active; e.g. with skipCache off, every cached entry is cleared.
                    if (ci.isCached() && !(skipCache && Audio74607.isTrackActive(audio, url))) {
                        audio.cacheService.setCached(url, false);
                        cacheChanged = true;
                    }
                    CacheState state = ci.getState();
                    // This clear does not set cacheChanged, so on its own it triggers no adapter
                    // refresh.
                    if (cacheWifiOnly && state == CacheState.QUEUED) {
                        if (item.isRemote() && !item.getMedia().isLocal()) {
                            audio.cacheService.clear(item.getUrl(), false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !(allowStreaming && isPlayingItem)) {
                        // Stop the previously playing track's UI
                        audio.cacheService.setState(url, CacheState.STOPPED);
                        cacheChanged = true;
                    }
                }
                // Applied after the stop step, so the current item ends STREAMING or PLAYING while
                // playing, PAUSED while paused, and unchanged otherwise.
                if (allowStreaming && isPlayingItem) {
                    if (audio.audioService.isPlaying()) {
                        if (audio.audioService.isStreaming()) {
                            audio.cacheService.setState(url, CacheState.STREAMING);
                            cacheChanged = true;
                        } else {
                            audio.cacheService.setState(url, CacheState.PLAYING);
                            cacheChanged = true;
                        }
                    } else if (audio.audioService.isPaused()) {
                        audio.cacheService.setState(url, CacheState.PAUSED);
                        cacheChanged = true;
                    }
                }
            }
        } else {
            // AudioService is not present. Do the minimum required.
            final int count = audio.playlist.size();
            // Without a service only cached flags are cleared; play states stay as they are.
            for (int i = 0; i < count; ++i) {
                if (isCancelled()) break;
                AudioItem item = audio.playlist.getItem(i);
                if (item == null)
                    continue;
                String url = item.getUrl();

                if (audio.cacheService.contains(url)) {
                    final CacheItem ci = audio.cacheService.get(url);
                    if (ci.isCached()) {
                        if (!(skipCache && Audio74607.isTrackActive(audio, url))) {
                            audio.cacheService.setCached(url, false);
                            cacheChanged = true;
                        }
                    }
                }
            }
        }
        return new Boolean(cacheChanged);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean cacheChanged = (Boolean) result;
        if (!isCancelled() && cacheChanged) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
