/*
 * Handles the saver service's SAVED, CANCELLED and ERROR broadcasts for the owning
 * AudioCacheService. A reply counts only when its FILENAME equals service.savingFileName; any
 * other reply is ignored and saving stays true. Each accepted reply is relayed as the service's
 * own broadcast and clears the saving state. It then starts loading any file queued in
 * pendingFileName. This completes switchCache's two steps: the current cache is saved first, and
 * the next one is loaded once that save ends, whether it succeeded, was cancelled or failed.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver
			extends BroadcastReceiver
{
	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(
				AudioCacheService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.weldenia.ghinwa2016.AudioCacheSaver.broadcast.SAVED".equals(
				action))
		{
			String filename = intent.getStringExtra(
					"com.weldenia.ghinwa2016.extra.FILENAME");

			if ((filename != null) && (filename.equals(this.service.savingFileName)))
			{
				this.service.broadcastSaved(filename);
				this.service.saving = false;
				this.service.savingFileName = "";
				
				// Null and empty both mean nothing is queued. Saving is already cleared at this
				// point, so a later switch can start a new save.
				if ((this.service.pendingFileName != null) && (this.service.pendingFileName.length() > 0))
				{
					this.service.loadCache(this.service.pendingFileName);
					// This is cleared here as well, because loadCache skips a key it is already
					// loading and in that case leaves the pending name untouched.
					this.service.pendingFileName = "";
				}
			}
		}
		else if ("com.weldenia.ghinwa2016.AudioCacheSaver.broadcast.CANCELLED".equals(
						action))
		{
			String filename = intent.getStringExtra(
							"com.weldenia.ghinwa2016.extra.FILENAME");

			if ((filename != null) && (filename.equals(this.service.savingFileName)))
			{
				this.service.broadcastCancelled(filename);
				this.service.saving = false;
				this.service.savingFileName = "";
				
				// A cancelled save still hands off to the queued load, the same way as after
				// SAVED.
				if ((this.service.pendingFileName != null) && (this.service.pendingFileName.length() > 0))
				{
					this.service.loadCache(this.service.pendingFileName);
					this.service.pendingFileName = "";
				}
			}
		}
		else if ("com.weldenia.ghinwa2016.AudioCacheSaver.broadcast.ERROR".equals(
						action))
		{
			String filename = intent.getStringExtra(
							"com.weldenia.ghinwa2016.extra.FILENAME");

			if ((filename != null) && (filename.equals(this.service.savingFileName)))
			{
				this.service.broadcastError();
				this.service.saving = false;
				this.service.savingFileName = "";
				
				// A failed save does not block the queued load either.
				if ((this.service.pendingFileName != null) && (this.service.pendingFileName.length() > 0))
				{
					this.service.loadCache(this.service.pendingFileName);
					this.service.pendingFileName = "";
				}
			}
		}
	}
}
