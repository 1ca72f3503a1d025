/*
 * Holds one cache entry as a serializable value. Its fields start as NONE, an empty path, not
 * downloaded and zero progress, and empty() hands out exactly such a fresh entry.
 */
package com.weldenia.ghinwa2016;

import java.io.Serializable;

/**
 * One entry of the cache map: the state of a track's download, where its file goes, whether the
 * file is complete, and a progress value.
 */
public class CacheItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	CacheState state = CacheState.NONE;
	String filePath = "";
	boolean downloaded;
	int progress;

	/**
	 * A new entry with no file, for a key that is not in the map.
	 */
	public static CacheItem empty()
	{
		return new CacheItem();
	}

	public CacheState getState()
	{
		return state;
	}

	public boolean isDownloaded()
	{
		return downloaded;
	}
}
