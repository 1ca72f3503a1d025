/*
 * Declares the per-key cache entry operations: checks for an entry, the file path and name of
 * each, a downloaded flag, progress and a CacheState, plus the cache directory and one
 * CacheListener registered through setListener.
 */
package com.weldenia.ghinwa2016;

/**
 * The cache map's interface, keyed by track URI: which tracks have an entry, where their files go
 * and what state their download is in.
 */
public interface PlaylistLoader
{
	boolean containsItem(String key);

	String createFilePath(String key);

	CacheItem getCacheItem(String key);

	String getCacheDirectory();

	String getFileName(String key);

	String getFilePath(String key);

	void setListener(CacheListener listener);

	CacheState getStatus(String key);

	boolean isInCache(String key);

	void setDownloaded(String key, boolean downloaded);

	void setFilePath(String key, String filePath);

	void setProgress(String key, int progress);

	/**
	 * Sets the progress and the status together, in a single call.
	 */
	void setProgressStatus(String key, int progress, CacheState status);

	void setStatus(String key, CacheState status);
}
