/*
 * Background pass that brings the cache service's per-item records in line with connectivity and
 * the audio service. doInBackground walks the playlist by URI: entries that are offline or no
 * longer cached lose their downloaded flag. With the service bound, queued items start downloading
 * when allowed, stale PLAYING or STREAMING marks become STOPPED, and the current item gets its
 * live status. Its Boolean result goes to onPostExecute. The audio field must be set before
 * execute, since it is dereferenced at once.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask {


		Audio63360 audio;

		protected final Object doInBackground(Object[] params) {
			boolean modified, connected, wifi;
			int ii, size;
			String key;
			AudioItem item = null, active = null;

			modified = false;

			// With no playlist or no cache service there is nothing to reconcile, so the result is
			// false.
			if (audio.playlist == null || audio.cacheService == null) {
				return new Boolean(modified);
			}

			connected = ConnectivityUtil.isConnected();
			wifi = ConnectivityUtil.isDownloadAllowed();

			if (audio.audioService != null) {
				// With no match, active is AudioItem.empty(). Both status checks below also
				// require matches, so every PLAYING or STREAMING entry is stopped and none is
				// marked current.
				boolean matches = audio.playlist.matches(audio.audioService.getPlaylist());

				if (matches)
					active = audio.audioService.getCurrentItem();
				else
					active = AudioItem.empty();

				// isCancelled is checked before each item, so a cancel ends the pass between
				// items.
				for (ii = 0, size = audio.playlist.size(); ii < size && isCancelled() == false; ii++) {
					item = audio.playlist.getItem(ii);

					if (item == null)
						continue;

					key = item.getUri();
					boolean isActive = item.matches(active);

					if (audio.cacheService.containsItem(key)) {
						CacheItem entry = audio.cacheService.getCacheItem(key);

						// A downloaded entry is unmarked when there is no connection or isCached
						// returns false for its key.
						if (entry.isDownloaded() &&
								(!connected || !audio.isCached(key))) {

							audio.cacheService.setDownloaded(key, false);
							modified = true;
						}

						CacheState state = entry.getState();

						// A QUEUED entry starts downloading only when downloads are allowed, the
						// item is downloadable and its media type is not a live stream.
						if (wifi && state == CacheState.QUEUED) {
							if (item.isDownloadable() && !item.getMediaType().isLiveStream())
								audio.cacheService.startDownload(item.getUri(), false, false);
						} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
							if (!matches || !isActive) {
								audio.cacheService.setStatus(key, CacheState.STOPPED);
								modified = true;
							}
						}
					}

					// Example: the service is playing a streamed item that matches this one, so
					// its key is set to STREAMING. Paused gives PAUSED, and a stopped service
					// leaves the status as it is.
					if (matches && isActive) {
						if (audio.audioService.isPlaying() == true) {
							if (audio.audioService.isStreaming() == true) {
								audio.cacheService.setStatus(key, CacheState.STREAMING);
								modified = true;

							} else {
								audio.cacheService.setStatus(key, CacheState.PLAYING);
								modified = true;
							}

						} else if (audio.audioService.isPaused() == true) {
							audio.cacheService.setStatus(key, CacheState.PAUSED);
							modified = true;
						}
					}
				}

			} else {
				// Without a bound audio service only the downloaded flags are checked; statuses
				// are left alone.
				for (ii = 0, size = audio.playlist.size(); ii < size && !isCancelled(); ii++) {
					item = audio.playlist.getItem(ii);

					if (item == null) {
						continue;
					}

					key = item.getUri();

					if (audio.cacheService.containsItem(key)) {
						CacheItem entry = audio.cacheService.getCacheItem(key);

						if (entry.isDownloaded()) {
							if (!connected || !audio.isCached(key)) {
								audio.cacheService.setDownloaded(key, false);
								modified = true;
							}
						}
					}
				}
			}

			return new Boolean(modified);
		}

		protected final void onPostExecute(Object param) {
			Boolean result = (Boolean) param;
			BaseAdapter adapter;

			// The adapter is notified only when the pass was not cancelled and changed at least
			// one entry.
			if (isCancelled() == false && result.booleanValue() == true) {
				adapter = (BaseAdapter) audio.getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		protected final void onCancelled() {
		}
	}
