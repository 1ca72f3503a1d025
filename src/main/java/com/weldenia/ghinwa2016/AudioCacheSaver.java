/*
 * Runs on an IntentService worker, one request at a time. It Java-serializes the map's items into
 * the private file, replacing any earlier content because MODE_PRIVATE does not append.
 */
package com.weldenia.ghinwa2016;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the cache map it is sent (AUDIO_CACHE) to the app's private file FILENAME, and answers
 * SAVED or ERROR with that FILENAME.
 */
public class AudioCacheSaver extends IntentService
{
	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra("com.weldenia.ghinwa2016.extra.FILENAME");
		AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra(
				"com.weldenia.ghinwa2016.extra.AUDIO_CACHE");

		Intent reply = new Intent("com.weldenia.ghinwa2016.AudioCacheSaver.broadcast.SAVED");
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("com.weldenia.ghinwa2016.extra.FILENAME", filename);

		try
		{
			ObjectOutputStream out = new ObjectOutputStream(openFileOutput(filename, MODE_PRIVATE));

			try
			{
				// Locks the map instance, as the map's own synchronized methods do.
				synchronized (cache)
				{
					out.writeObject(cache.items);
				}
			}
			finally
			{
				// close flushes the stream. An IOException from close also turns the reply into
				// ERROR.
				out.close();
			}
		}
		catch (IOException e)
		{
			// The reply keeps its FILENAME and now tells receivers the file may be incomplete or
			// absent.
			reply.setAction("com.weldenia.ghinwa2016.AudioCacheSaver.broadcast.ERROR");
		}

		sendBroadcast(reply);
	}
}
