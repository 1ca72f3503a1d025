/*
 * Lets the cache map ask where to store files and report each key's state change.
 */
package com.weldenia.ghinwa2016;

/**
 * The cache map's link to the service that owns it: where cached files go, and who hears of a
 * changed state.
 */
public interface CacheListener
{
	String getCacheDirectory();

	void onStatusChanged(String key, CacheState status);
}
