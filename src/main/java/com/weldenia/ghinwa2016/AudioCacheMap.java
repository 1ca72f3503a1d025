/*
 * Keeps per-track cache state in a HashMap keyed by track URI. Accessors synchronize on the map
 * instance. Getters return CacheItem.empty() for unknown keys without adding them, while setters
 * create entries through item(). setStatus calls the listener outside the lock. The Parcelable
 * form carries only items.
 */
package com.weldenia.ghinwa2016;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;

/**
 * The cache map: one CacheItem per track URI. Setters add an entry for a new key. It travels to
 * AudioCacheSaver and back from AudioCacheLoader as a Parcelable; its listener stays behind.
 */
public class AudioCacheMap implements PlaylistLoader, Parcelable
{
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * Package-private so that AudioCacheLoader can replace it and AudioCacheSaver can serialize it
	 * directly.
	 */
	HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap()
	{
	}

	/**
	 * Gets or creates an entry. Every caller holds the map's lock when calling it.
	 */
	private CacheItem item(String key)
	{
		CacheItem item = items.get(key);

		if (item == null)
		{
			item = new CacheItem();
			items.put(key, item);
		}

		return item;
	}

	@Override
	public synchronized boolean containsItem(String key)
	{
		return items.containsKey(key);
	}

	@Override
	public String createFilePath(String key)
	{
		return getCacheDirectory() + File.separator + getFileName(key);
	}

	@Override
	public synchronized CacheItem getCacheItem(String key)
	{
		CacheItem item = items.get(key);

		// Unknown keys return CacheItem.empty() and are not stored, so lookups never grow the map.
		return (item == null) ? CacheItem.empty() : item;
	}

	/**
	 * "" while the map has no listener.
	 */
	@Override
	public String getCacheDirectory()
	{
		return (listener == null) ? "" : listener.getCacheDirectory();
	}

	/**
	 * The URI with every character that is not safe in a file name replaced by '_', so it keeps
	 * its extension.
	 */
	@Override
	public String getFileName(String key)
	{
		return key.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	@Override
	public synchronized String getFilePath(String key)
	{
		return getCacheItem(key).filePath;
	}

	@Override
	public void setListener(CacheListener listener)
	{
		this.listener = listener;
	}

	@Override
	public synchronized CacheState getStatus(String key)
	{
		return getCacheItem(key).state;
	}

	/**
	 * True once the entry's file has been downloaded completely.
	 */
	@Override
	public synchronized boolean isInCache(String key)
	{
		return getCacheItem(key).downloaded;
	}

	@Override
	public synchronized void setDownloaded(String key, boolean downloaded)
	{
		item(key).downloaded = downloaded;
	}

	@Override
	public synchronized void setFilePath(String key, String filePath)
	{
		item(key).filePath = filePath;
	}

	@Override
	public synchronized void setProgress(String key, int progress)
	{
		item(key).progress = progress;
	}

	@Override
	public void setProgressStatus(String key, int progress, CacheState status)
	{
		// Progress is stored first, and the listener then hears of the state only if it changed.
		setProgress(key, progress);
		setStatus(key, status);
	}

	/**
	 * Tells the listener when the state changes.
	 */
	@Override
	public void setStatus(String key, CacheState status)
	{
		// The comparison and the write are made under one lock. Setting the same state again
		// returns early, without a callback.
		synchronized (this)
		{
			CacheItem item = item(key);

			if (item.state == status)
			{
				return;
			}

			item.state = status;
		}

		// The listener runs after the lock is released, so the callback never runs while holding
		// the map's lock.
		if (listener != null)
		{
			listener.onStatusChanged(key, status);
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags)
	{
		// Only items is written. A map read back has no listener until setListener is called, and
		// until then createFilePath gives just a separator and the file name.
		dest.writeSerializable(items);
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>()
	{
		@Override
		@SuppressWarnings("unchecked")
		public AudioCacheMap createFromParcel(Parcel source)
		{
			AudioCacheMap map = new AudioCacheMap();
			map.items = (HashMap<String, CacheItem>) source.readSerializable();
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size)
		{
			return new AudioCacheMap[size];
		}
	};
}
