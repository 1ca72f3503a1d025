/*
 * Listens for the loader service's LOADED, CANCELLED and ERROR broadcasts and updates the loading
 * state of the owning AudioCacheService. Each branch ignores a reply whose FILENAME is missing or
 * differs from service.loadingFileName, so only the load started last is acted on. On LOADED the
 * parcelled map becomes the service's cache and its file name becomes the current one. Every
 * accepted reply is relayed as the service's own broadcast, and then loading and loadingFileName
 * are cleared.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver
					extends BroadcastReceiver
{
	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(
							AudioCacheService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.weldenia.ghinwa2016.AudioCacheLoader.broadcast.LOADED".equals(
				 action))
		{
			String filename = intent.getStringExtra(
				"com.weldenia.ghinwa2016.extra.FILENAME");

			// A stale reply is dropped and the loading flag stays set; for example, a LOADED for
			// a.dat that arrives after loadCache("b.dat") set loadingFileName to b.dat.
			if ((filename == null) || (!filename.equals(this.service.loadingFileName)))
			{
				return;
			}

			this.service.cacheFileName = filename;
			// The whole cache object is replaced by the map the loader sent, so the listener has
			// to be attached again below.
			this.service.cache = (AudioCacheMap) intent.getParcelableExtra(
							"com.weldenia.ghinwa2016.extra.AUDIO_CACHE");

			// A queued switch to this same file is now satisfied, so it must not start another
			// load when a save ends later.
			if (filename.equals(this.service.pendingFileName))
			{
				this.service.pendingFileName = "";
			}

			this.service.cache.setListener(new LoadedCacheListener(this));
			this.service.broadcastLoaded(filename);
			this.service.loading = false;
			this.service.loadingFileName = "";
		}
		else if ("com.weldenia.ghinwa2016.AudioCacheLoader.broadcast.CANCELLED".equals(action))
		{
			String filename = intent.getStringExtra(
				"com.weldenia.ghinwa2016.extra.FILENAME");

			if ((filename == null) || (!filename.equals(this.service.loadingFileName)))
			{
				return;
			}

			this.service.broadcastCancelled(filename);
			this.service.loading = false;
			this.service.loadingFileName = "";
		}
		else if ("com.weldenia.ghinwa2016.AudioCacheLoader.broadcast.ERROR".equals(
				action))
		{
			String filename = intent.getStringExtra(
				"com.weldenia.ghinwa2016.extra.FILENAME");

			if ((filename == null) || (!filename.equals(this.service.loadingFileName)))
			{
				return;
			}

			this.service.broadcastError();
			this.service.loading = false;
			this.service.loadingFileName = "";
		}
	}

}
