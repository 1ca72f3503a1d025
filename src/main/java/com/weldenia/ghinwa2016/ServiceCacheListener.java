/*
 * Adapts AudioCacheService to CacheListener, supplying its directory and forwarding status changes
 * to broadcastStatusChange.
 */
package com.weldenia.ghinwa2016;

import java.io.File;

/**
 * Keeps the service's files in its cache folder, and broadcasts each changed state as
 * STATUS_CHANGE.
 */
public class ServiceCacheListener implements CacheListener
{
	final AudioCacheService service;

	public ServiceCacheListener(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public String getCacheDirectory()
	{
		// Only a path is built: the audio subfolder of the service's cache directory, which is not
		// created here.
		return new File(service.getCacheDir(), "audio").getPath();
	}

	@Override
	public void onStatusChanged(String key, CacheState status)
	{
		service.broadcastStatusChange(key, status);
	}
}
