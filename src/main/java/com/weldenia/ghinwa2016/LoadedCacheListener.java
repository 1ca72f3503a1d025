/*
 * Binds a restored cache map to the service reached through its loader receiver.
 */
package com.weldenia.ghinwa2016;

/**
 * The listener of a map that AudioCacheLoader brought back, reporting to the receiver's service.
 */
public class LoadedCacheListener extends ServiceCacheListener
{
	public LoadedCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver)
	{
		super(receiver.service);
	}
}
