/*
 * Lists, in one enum, the states a cache entry passes through while downloading and while playing.
 */
package com.weldenia.ghinwa2016;

/**
 * State of a cache entry: its download (QUEUED to DOWNLOADED, CANCELLED or ERROR, READY when the
 * file is there or was deleted) or its playback as the sync tasks mark it.
 */
public enum CacheState
{
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, PAUSED, STOPPED
}
