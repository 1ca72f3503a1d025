/*
 * Receives a DeleteFileTask's result on the main thread and turns it into cache-state updates and
 * broadcasts through AudioCacheService.
 */
package com.weldenia.ghinwa2016;

/**
 * Ends a deletion of the cached copy of fromUri at toPath: the entry becomes READY and not
 * downloaded, and DELETED is broadcast; a file that could not be deleted is reported as ERROR.
 */
public class DeleteFileCallback
{
	private final AudioCacheService service;
	private final String fromUri;
	private final String toPath;

	public DeleteFileCallback(AudioCacheService service, String fromUri, String toPath)
	{
		this.service = service;
		this.fromUri = fromUri;
		this.toPath = toPath;
	}

	void onDeleted(boolean deleted)
	{
		if (deleted)
		{
			// Both updates run before the broadcast, so a receiver that reads the entry already
			// finds it changed.
			service.setDownloaded(fromUri, false);
			service.setStatus(fromUri, CacheState.READY);
			service.broadcastDeleted(fromUri, toPath);
		}
		else
		{
			service.broadcastErrorMessage(toPath, "Could not delete " + toPath);
		}
	}
}
