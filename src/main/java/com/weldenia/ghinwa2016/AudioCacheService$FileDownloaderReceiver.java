/*
 * Mirrors FileDownloader progress broadcasts into the service's cache and passes them on to the
 * service's listeners. Each branch reads FROM_URI and drops the broadcast when that value is null,
 * empty or not a key in service.cache, so downloads for items outside the current cache never
 * change it. DOWNLOADING and DOWNLOADED update the item and are rebroadcast with the source and
 * target paths. CANCELLED only records the status. ERROR records the status and is rebroadcast
 * with or without a message.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver
				extends BroadcastReceiver
{
	final AudioCacheService service;
	
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		String from;

		if ("com.weldenia.ghinwa2016.FileDownloader.broadcast.DOWNLOADING".equals(action))
		{
			from = intent.getStringExtra("com.weldenia.ghinwa2016.extra.FROM_URI");

			// For example, a DOWNLOADING for a URI that the current map does not hold is ignored,
			// and its status is never set.
			if ((from == null) || (from.length() <= 0) || (!this.service.cache.containsItem(from)))
			{
				return;
			}

			String to = intent.getStringExtra("com.weldenia.ghinwa2016.extra.TO_PATH");
			this.service.cache.setStatus(from, CacheState.DOWNLOADING);
			this.service.broadcastDownloading(from, to);
		}

		if ("com.weldenia.ghinwa2016.FileDownloader.broadcast.DOWNLOADED".equals(action))
		{
			from = intent.getStringExtra("com.weldenia.ghinwa2016.extra.FROM_URI");

			if ((from == null) || from.length() <= 0 || (!this.service.cache.containsItem(from)))
			{
				return;
			}

			String to = intent.getStringExtra("com.weldenia.ghinwa2016.extra.TO_PATH");
			// Besides setting the status, DOWNLOADED also marks the file as present, so
			// isInCache-style checks see it.
			this.service.cache.setDownloaded(from, true);
			this.service.cache.setStatus(from, CacheState.DOWNLOADED);
			// AUTOPLAY defaults to false when the downloader leaves it out, and it is passed
			// through unchanged.
			boolean autoPlay = intent.getBooleanExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
			this.service.broadcastDownloaded(from, to, autoPlay);
		}
		else if ("com.weldenia.ghinwa2016.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			from = intent.getStringExtra("com.weldenia.ghinwa2016.extra.FROM_URI");

			if ((from == null) || (from.length() <= 0) || (!this.service.cache.containsItem(from)))
			{
				return;
			}

			// This receiver sends no broadcast for a cancelled download; only the item's status
			// changes.
			this.service.cache.setStatus(from, CacheState.CANCELLED);
		}
		else if ("com.weldenia.ghinwa2016.FileDownloader.broadcast.ERROR".equals(action))
		{
			from = intent.getStringExtra("com.weldenia.ghinwa2016.extra.FROM_URI");

			if ((from == null) || (from.length() <= 0) || (!this.service.cache.containsItem(from)))
			{
				return;
			}

			this.service.cache.setStatus(from, CacheState.ERROR);

			String error = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");

			// A non-empty message is broadcast together with the URI. Otherwise the generic error
			// goes out, and its FILE extra is empty, so listeners cannot tell which item failed.
			if ((error != null) && (error.length() > 0))
			{
				this.service.broadcastErrorMessage(from, error);
			}
			else
			{
				this.service.broadcastError();
			}
		}
	}
}
