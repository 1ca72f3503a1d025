/*
 * Walks the activity's playlist in the background and brings each item's entry in the audio cache
 * service in line with playback. It clears the downloaded flag on entries unless the device is
 * online and the activity reports the key as cached. With a player service bound, it also starts
 * downloads for QUEUED entries, stops stale PLAYING or STREAMING entries, and gives the player's
 * current item PLAYING, STREAMING or PAUSED. doInBackground returns true if any entry changed, and
 * onPostExecute then redraws the list adapter.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask {

	/**
	 * Never assigned in this class; doInBackground dereferences it without a check, so it must be
	 * set before execute.
	 */
	Audio63368 activity;

	@Override
	protected final Object doInBackground(Object[] args) {
		// Starts false and becomes true on any cache change; onPostExecute reads it to decide on a
		// redraw.
		Boolean result = new Boolean(false);
		if ((activity.playlist != null) && (activity.audioCacheService != null)) {
			boolean online = ConnectivityUtil.isConnected();
			boolean allowDownloads = ConnectivityUtil.isDownloadAllowed();
			// With no player service bound, only the downloaded-flag pass in the else branch runs
			// and no states are touched.
			if (activity.audioService != null) {
				Playlist current = activity.audioService.getPlaylist();
				boolean isPlayingPlaylist = activity.playlist.matches(current);
				// The match against this value is never used alone: every later test also requires
				// isPlayingPlaylist, so items of another playlist never count as current.
				AudioItem playlistItem = isPlayingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
				int length = activity.playlist.size();
				for (int idx = 0; idx < length; idx++) {
					// A cancel skips the remaining items, but the loop still counts to length.
					if (!isCancelled()) {
						AudioItem item = activity.playlist.getItem(idx);
						boolean isCurrentPlaying = false;
						String key;
						if (item != null) {
							key = item.getUri();
							isCurrentPlaying = item.matches(playlistItem);
							if (activity.audioCacheService.containsItem(key)) {
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(key);
								if (cacheItem.isDownloaded()) {
									// Avoid removing current item from cache.
									boolean isCurrentCache = (online && activity.isCached(key));
									if (!isCurrentCache) {
										activity.audioCacheService.setDownloaded(key, false);
										result = true;
									}
								}
								CacheState state = cacheItem.getState();
								// A download starts only if downloads are allowed, the entry is
								// QUEUED, the item is downloadable and it is not a live stream.
								if ((allowDownloads) && (state == CacheState.QUEUED)) {
									if (item.isDownloadable()) {
										if (!item.getMediaType().isLiveStream()) {
											activity.audioCacheService.startDownload(item.getUri(), false, false);
										}
									}
								} else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
									// For example, after a skip the previous track's PLAYING entry
									// becomes STOPPED, because it no longer matches the current
									// item.
									if ((!isPlayingPlaylist) || (!isCurrentPlaying)) {
										activity.audioCacheService.setStatus(key, CacheState.STOPPED);
										result = true;
									}
								}
							}
							// Runs whether or not containsItem matched above.
							if (isPlayingPlaylist && isCurrentPlaying) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.audioCacheService.setStatus(key, CacheState.STREAMING);
										result = true;
									} else {
										activity.audioCacheService.setStatus(key, CacheState.PLAYING);
										result = true;
									}
								} else {
									// A player that is neither playing nor paused leaves the
									// entry's state as set above.
									if (activity.audioService.isPaused()) {
										activity.audioCacheService.setStatus(key, CacheState.PAUSED);
										result = true;
									}
								}
							}
						}
					}
				}
			} else {
				int length = activity.playlist.size();
				for (int idx = 0; idx < length; idx++) {
					if (!isCancelled()) {
						AudioItem item = activity.playlist.getItem(idx);
						String key;
						if (item != null) {
							key = item.getUri();
							if (activity.audioCacheService.containsItem(key)) {
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(key);
								if (cacheItem.isDownloaded()) {
									// Avoid removing current item from cache.
									boolean isCurrentCache = (online && activity.isCached(key));
									if (!isCurrentCache) {
										activity.audioCacheService.setDownloaded(key, false);
										result = true;
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The unboxed value is false both when no entry changed and when the task had no playlist
		// or cache service.
		Boolean value = (Boolean)result;
		if (!isCancelled()) {
			if (value) {
				final BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			}
		}
	}

}
