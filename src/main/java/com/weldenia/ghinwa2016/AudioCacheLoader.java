/*
 * Runs on an IntentService worker, one request at a time. It deserializes a HashMap of CacheItem
 * from the named private file into a new AudioCacheMap and broadcasts it back. On ERROR, the map
 * sent is still empty, because items is replaced only after both readObject and the cast succeed.
 */
package com.weldenia.ghinwa2016;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads the cache map from the app's private file FILENAME and answers LOADED with it
 * (AUDIO_CACHE), or ERROR; both carry FILENAME. A file not written yet loads as an empty map, so
 * that name becomes the service's current cache file.
 */
public class AudioCacheLoader extends IntentService
{
	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra("com.weldenia.ghinwa2016.extra.FILENAME");
		AudioCacheMap cache = new AudioCacheMap();

		Intent reply = new Intent("com.weldenia.ghinwa2016.AudioCacheLoader.broadcast.LOADED");
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("com.weldenia.ghinwa2016.extra.FILENAME", filename);

		try
		{
			ObjectInputStream in = new ObjectInputStream(openFileInput(filename));

			try
			{
				// The cast checks only that the object is a HashMap; key and value types are not
				// checked, hence the suppressed warning.
				cache.items = (HashMap<String, CacheItem>) in.readObject();
			}
			finally
			{
				// Runs even when readObject or the cast throws, so the file is always closed
				// before the reply.
				in.close();
			}
		}
		catch (FileNotFoundException e)
		{
			// nothing saved under this name yet
		}
		catch (IOException | ClassNotFoundException | ClassCastException e)
		{
			// The reply keeps its FILENAME extra and gets the empty map added below.
			reply.setAction("com.weldenia.ghinwa2016.AudioCacheLoader.broadcast.ERROR");
		}

		reply.putExtra("com.weldenia.ghinwa2016.extra.AUDIO_CACHE", cache);
		sendBroadcast(reply);
	}
}
