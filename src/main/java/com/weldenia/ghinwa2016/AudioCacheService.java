/*
 * Android service that owns the in-memory audio cache map. It saves and loads the map through
 * AudioCacheSaver and AudioCacheLoader, and downloads or deletes cached audio files through
 * FileDownloader and DeleteFileTask. Its PlaylistLoader methods forward to the current cache
 * object and return neutral values once cache is null. Long work runs in other services started
 * with intents. Their results come back as broadcasts to three receivers registered in onCreate;
 * these update the shared fields (saving, loading, pendingFileName, cache) and rebroadcast
 * AudioCache.broadcast actions. Switching caches takes two steps: switchCache queues the new name
 * and saves the current map, and the saver receiver loads the queued name once the save ends.
 */
package com.weldenia.ghinwa2016;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements PlaylistLoader
{
	/**
	 * Each flag and name pair tracks the one save or load in flight. The receivers reset a pair
	 * only for a reply whose file name matches it.
	 */
	boolean saving;
	String savingFileName;
	boolean loading;
	String loadingFileName;
	/**
	 * Name of the cache to load once the running save finishes; an empty string means nothing is
	 * queued.
	 */
	String pendingFileName;

	/**
	 * This object is replaced whole when a load completes and set to null in onDestroy, which is
	 * why the forwarding methods check for null.
	 */
	PlaylistLoader cache;
	/**
	 * File the current map was loaded from. It stays empty until the first LOADED, and while empty
	 * switchCache loads directly without saving first.
	 */
	String cacheFileName = "";
	private final Handler handler = new Handler();
	CacheListener cacheListener;

	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;

	/**
	 * A map exists even before onCreate, so forwarding calls work at once; onCreate keeps this map
	 * unless it is null or AudioCacheMap.EMPTY.
	 */
	public AudioCacheService()
	{
		super();

		pendingFileName = "";

		cache =  new AudioCacheMap();

	}

	/**
	 * Starts AudioCacheSaver with the current map parcelled as AUDIO_CACHE. A request for the file
	 * already being saved is ignored, so repeated saves of one name do not start duplicate work.
	 * The cast relies on cache holding an AudioCacheMap, as every assignment in this code gives
	 * it.
	 */
	private void saveCache(String key)
	{
		if ((key == null) || (key.length() == 0))
		{
			return;
		}

		if (cache == null)
		{
			return;
		}

		if (!key.equals(savingFileName))
		{
			Intent saverIntent = new Intent(this, AudioCacheSaver.class);

			saverIntent.putExtra("com.weldenia.ghinwa2016.extra.AUDIO_CACHE",
										(AudioCacheMap)cache);
			saverIntent.putExtra("com.weldenia.ghinwa2016.extra.FILENAME", key);

			// The saving state is set before the request goes out, so the SAVED reply for this key
			// finds savingFileName already matching.
			saving = true;
			savingFileName = key;
			startService(saverIntent);
		}
	}

	/**
	 * Starts AudioCacheLoader for the named file. No map is sent; the loaded map arrives in the
	 * LOADED broadcast. A key equal to loadingFileName is skipped because it is already in
	 * progress.
	 */
	final void loadCache(String key)
	{
		if ((key == null) || (key.length() == 0))
		{
			return;
		}

		if (cache == null)
		{
			return;
		}

		if (!key.equals(loadingFileName))
		{
			Intent loaderIntent = new Intent(this, AudioCacheLoader.class);

			loaderIntent.putExtra("com.weldenia.ghinwa2016.extra.FILENAME", key);

			loading = true;
			loadingFileName = key;
			startService(loaderIntent);

			// Starting a load for the queued name clears the queue, so the saver receiver will not
			// load it a second time.
			if (key.equals(pendingFileName))
			{
				pendingFileName = "";
			}
		}
	}

	public final void switchCache(String key)
	{
		if ((key == null) || (key.length() == 0))
		{
			return;
		}

		// With no current file there is nothing to save, so the key is loaded directly.
		if ((cacheFileName == null) || (cacheFileName.length() == 0))
		{
			loadCache(key);
			return;
		}

		if (!key.equals(cacheFileName))
		{
			// save the current cache first; the pending one is loaded once saving ends
			pendingFileName = key;
			// If a save of the current file is already running, saveCache skips this call, and the
			// running save's reply still loads the queued file. For example, switching from a.dat
			// to b.dat queues b.dat, saves a.dat, and then loads b.dat.
			saveCache(cacheFileName);
		}
		else
		{
			// Asking for the file already in use cancels any switch still queued.
			pendingFileName = "";
		}
	}

	/**
	 * Error broadcasts share one action and differ only in their extras. This one carries
	 * ERROR_MESSAGE and FILE, broadcastErrorFile carries only FILE, and broadcastError carries an
	 * empty FILE.
	 */
	final void broadcastErrorMessage(String file, String errorMessage)
	{
		Intent intent = new Intent();
		intent.setAction("com.weldenia.ghinwa2016.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE", errorMessage);
		intent.putExtra("com.weldenia.ghinwa2016.extra.FILE", file);

		this.sendBroadcast(intent);
	}

	/**
	 * Every AudioCache broadcast adds CATEGORY_DEFAULT, so a receiver's IntentFilter must accept
	 * that category to match.
	 */
	final void broadcastSaved(String file)
	{
		Intent intent = new Intent();
		intent.setAction("com.weldenia.ghinwa2016.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.weldenia.ghinwa2016.extra.FILENAME", file);

		this.sendBroadcast(intent);
	}

	final void broadcastLoaded(String file)
	{
		Intent intent = new Intent();
		intent.setAction("com.weldenia.ghinwa2016.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.weldenia.ghinwa2016.extra.FILENAME", file);

		this.sendBroadcast(intent);
	}

	final void broadcastCancelled(String file)
	{
		Intent intent = new Intent();

		intent.setAction(
				"com.weldenia.ghinwa2016.AudioCache.broadcast.CANCELLED");

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.weldenia.ghinwa2016.extra.FILENAME", file);

		this.sendBroadcast(intent);
	}

	final void broadcastErrorFile(String file)
	{
		Intent intent = new Intent();
		intent.setAction("com.weldenia.ghinwa2016.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.weldenia.ghinwa2016.extra.FILE", file);

		this.sendBroadcast(intent);
	}

	final void broadcastError()
	{
		Intent intent = new Intent();
		intent.setAction("com.weldenia.ghinwa2016.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.weldenia.ghinwa2016.extra.FILE", "");

		this.sendBroadcast(intent);
	}

	/**
	 * Carries the cache key as FROM_URI and the removed file's path as TO_PATH.
	 */
	final void broadcastDeleted(String uri, String toPath)
	{
		Intent intent = new Intent();
		intent.setAction("com.weldenia.ghinwa2016.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", uri);
		intent.putExtra("com.weldenia.ghinwa2016.extra.TO_PATH", toPath);

		this.sendBroadcast(intent);
	}

	/**
	 * The status is sent as the enum constant's name, so a receiver gets it back with
	 * CacheState.valueOf.
	 */
	final void broadcastStatusChange(String file, CacheState status)
	{
		Intent intent = new Intent();
		intent.setAction(
				"com.weldenia.ghinwa2016.AudioCache.broadcast.STATUS_CHANGE");

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.weldenia.ghinwa2016.extra.STATUS", status.name());
		intent.putExtra("com.weldenia.ghinwa2016.extra.FILE", file);

		this.sendBroadcast(intent);
	}

	/**
	 * AUTOPLAY is passed on unchanged from the download request that started this file.
	 */
	final void broadcastDownloaded(String uri, String toPath, boolean autoPlay)
	{
		Intent intent = new Intent();
		intent.setAction(
				"com.weldenia.ghinwa2016.AudioCache.broadcast.DOWNLOADED");

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", uri);
		intent.putExtra("com.weldenia.ghinwa2016.extra.TO_PATH", toPath);
		intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", autoPlay);

		this.sendBroadcast(intent);
	}


	final void broadcastDownloading(String uri, String toPath)
	{
		Intent intent = new Intent();
		intent.setAction(
				"com.weldenia.ghinwa2016.AudioCache.broadcast.DOWNLOADING");

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", uri);
		intent.putExtra("com.weldenia.ghinwa2016.extra.TO_PATH", toPath);

		this.sendBroadcast(intent);
	}


	/**
	 * The PlaylistLoader methods from here on forward to cache. When cache is null after onDestroy
	 * they return false, an empty string, CacheItem.empty() or CacheState.NONE, and the setters do
	 * nothing.
	 */
	@Override
	public final boolean containsItem(String key)
	{
		if (cache == null)
		{
			return false;
		}

		return cache.containsItem(key);
	}

	@Override
	public final String createFilePath(String key)
	{
		if (cache == null)
		{
			return "";
		}

		return cache.createFilePath(key);
	}

	@Override
	public final CacheItem getCacheItem(String key)
	{
		if (cache == null)
		{
			return CacheItem.empty();
		}

		return cache.getCacheItem(key);
	}

	@Override
	public final String getCacheDirectory()
	{
		if (cache == null)
		{
			return "";
		}

		return cache.getCacheDirectory();
	}

	@Override
	public final String getFileName(String key)
	{
		if (cache == null)
		{
			return "";
		}

		return cache.getFileName(key);
	}

	@Override
	public final String getFilePath(String key)
	{
		if (cache == null)
		{
			return "";
		}

		return cache.getFilePath(key);
	}

	
	/**
	 * The listener is stored on the service only and is not passed to cache, whose listener is set
	 * in onCreate.
	 */
	@Override
	public final void setListener(CacheListener listener)
	{
		cacheListener = listener;
	}


	@Override
	public final CacheState getStatus(String key)
	{
		if (cache == null)
		{
			return CacheState.NONE;
		}

		return cache.getStatus(key);
	}

	@Override
	public final boolean isInCache(String key)
	{
		if (cache == null)
		{
			return false;
		}

		return cache.isInCache(key);
	}

	@Override
	public final void setDownloaded(String key, boolean downloaded)
	{
		if (cache != null)
		{
			cache.setDownloaded(key, downloaded);
		}
	}

	@Override
	public final void setFilePath(String key, String filePath)
	{
		if (cache != null)
		{
			cache.setFilePath(key, filePath);
		}
	}

	@Override
	public final void setProgress(String key, int progress)
	{
		if (cache != null)
		{
			cache.setProgress(key, progress);
		}
	}

	@Override
	public final void setProgressStatus(String key, int progress,
			CacheState status)
	{
		if (cache != null)
		{
			cache.setProgressStatus(key, progress, status);
		}
	}

	@Override
	public final void setStatus(String key, CacheState status)
	{
		if (cache != null)
		{
			cache.setStatus(key, status);
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder(this);
	}

	public final void cancelDownload(String key)
	{
		// Is download of the song under key in progress?
		
		if ((cache == null) || (key == null) || (key.length() == 0))
		{
			return;
		}
		
		CacheState download = cache.getStatus(key);
				
		// A queued item is left alone. Only an item whose status is DOWNLOADING gets a cancel
		// request, and every other state does nothing.
		if (download == CacheState.QUEUED)
		{
			return;
		}
		
		if (download == CacheState.DOWNLOADING)
		{
			// Yes, so cancel this download
			
			Intent intent;
			
			// FileDownloader's CANCELLED reply for this URI is what sets the item's status,
			// through the downloader receiver.
			intent = new Intent("com.weldenia.ghinwa2016.FileDownloader.action.CANCEL",
					null,
					this.getApplicationContext(),
					FileDownloader.class);

			intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", key);
			this.startService(intent);
		}
	
	}
	
	public final boolean startDownload(String from_uri, boolean overwrite,
			boolean autoPlay)
	{
		// Is the file already in the cache?
		// Yes so just go "play it again, Sam"
	
		if ((cache == null) || (from_uri == null) || (from_uri.length() == 0))
		{
			return false;
		}
	
		// Without overwrite, an entry whose file is still on disk is reported as ALREADY_IN_CACHE
		// and is not fetched again. If the file was removed, the code falls through to a fresh
		// download.
		if (!overwrite && cache.isInCache(from_uri))
		{
			String toPath = cache.getFilePath(from_uri);
			File f = new File(toPath);
			
			if (f.exists())
			{
				// the file exists
				
				 // set the status to READY
					
				cache.setStatus(from_uri, CacheState.READY);
	
				Intent intent = new Intent();
				intent.setAction("com.weldenia.ghinwa2016.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				
				// warn the UI we've finished
				
				intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", from_uri);
				intent.putExtra("com.weldenia.ghinwa2016.extra.TO_PATH", toPath);
				intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", autoPlay);
				
				sendBroadcast(intent);
				// This case returns true without checking connectivity.
				return true;
			}
		}
				
		// When offline, nothing is changed and false is returned, so the item never becomes
		// QUEUED.
		if (!ConnectivityUtil.isConnected())
		{
			return false;
		}

		// The item stays QUEUED until the downloader's DOWNLOADING broadcast updates it;
		// cancelDownload sends no cancel in this state.
		cache.setStatus(from_uri, CacheState.QUEUED);
	
		File file = new File(cache.getCacheDirectory());
		// Creates the cache directory and any missing parents; the result is not checked.
		file.mkdirs();
	
		// The cache derives the target path and stores it on the item first, so the TO_PATH read
		// back below is the same path.
		String toPath = cache.createFilePath(from_uri);
		cache.setFilePath(from_uri, toPath);
	
		Intent downloadService = new Intent(this, FileDownloader.class);
	
		downloadService.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", from_uri);
		downloadService.putExtra("com.weldenia.ghinwa2016.extra.TO_PATH",
				cache.getFilePath(from_uri));
		downloadService.putExtra("com.weldenia.ghinwa2016.extra.ACCEPT_HEADER",
				"audio/*");
		downloadService.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", autoPlay);
		// The downloader always receives OVERWRITE as false; the overwrite argument only decides
		// whether the cache check above is skipped.
		downloadService.putExtra("com.weldenia.ghinwa2016.extra.OVERWRITE", false);
	
		ArrayList<String> mimeTypes = new ArrayList<String>();
		mimeTypes.add("text/html");
		
		downloadService.putStringArrayListExtra(
				"com.weldenia.ghinwa2016.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
	
		startService(downloadService);

		return true;
	}
		
	
	public final boolean deleteCachedFile(String fromFile)
	{
		if (cache == null)
		{
			return false;
		}
		
		if (fromFile == null)
		{
			return false;
		}
		
		if (fromFile.length() == 0)
		{
			return false;
		}
		
		// Deletion also needs a connection; offline it returns false and the cache stays
		// unchanged.
		if (!ConnectivityUtil.isConnected())
		{
			return false;
		}
		
		if (!cache.isInCache(fromFile))
			return false;
		
		String toPath = cache.getFilePath(fromFile);
		
		// An item with no recorded path counts as done, and true is returned with no change.
		if (toPath == null)
		{
			return true;
		}
		
		if (toPath.length() == 0)
		{
			return true;
		}
		
		File f = new File(toPath);
				
		if (f.exists())
		{
			DeleteFileCallback onDeleted;
			DeleteFileTask fileDeleter;
			String[] fileNames;
			
			// The callback gets the key and path, so the entry can be updated when DeleteFileTask
			// finishes with the file.
			onDeleted = new DeleteFileCallback(this, fromFile, toPath);
			fileDeleter = new DeleteFileTask(onDeleted);
			fileNames = new String[1];
			fileNames[0] = toPath;
			fileDeleter.execute(fileNames);
		}
		else
		{
			// If the file is already gone, the entry is marked not downloaded and READY at once.
			cache.setDownloaded(fromFile, false);
			cache.setStatus(fromFile, CacheState.READY);
		}
		
		return true;
	}

	@Override
	public int onStartCommand(Intent intent,
											int flags,
											int startId)
	{
		// The action is used without a null check, so every start intent must carry one.
		String action = intent.getAction();
		
		// START and SET_ITEM do nothing beyond making sure the service is running.
		if (action.equals(AudioCacheService.ACTION_AUDIOCACHE_START))
		{

		}
		else if (action.equals(AudioCacheService.ACTION_AUDIOCACHE_SAVE_CACHE))
		{
			String filename = intent.getStringExtra(
				"com.weldenia.ghinwa2016.extra.FILENAME");
			if ((filename == null) || (filename.length() == 0))
			{
				// A missing or empty name falls back to the default cache file, the same default
				// that LOAD_CACHE uses.
				filename = "com.weldenia.ghinwa2016_cache.dat";
			}

			saveCache(filename);
		}
		else if (action.equals(AudioCacheService.ACTION_AUDIOCACHE_LOAD_CACHE))
		{
			String cacheFile = intent.getStringExtra(
								"com.weldenia.ghinwa2016.extra.FILENAME");
			if ((cacheFile == null) || (cacheFile.length() == 0))
			{
				cacheFile = "com.weldenia.ghinwa2016_cache.dat";
			}

			loadCache(cacheFile);
		}
		else if (action.equals(AudioCacheService.ACTION_AUDIOCACHE_SET_ITEM))
		{

		}
		else if (action.equals(AudioCacheService.ACTION_AUDIOCACHE_DOWNLOAD))
		{
			String fromUri = intent.getStringExtra("com.weldenia.ghinwa2016.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.weldenia.ghinwa2016.extra.OVERWRITE", false);
			boolean autoPlay = intent.getBooleanExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
			startDownload(fromUri, overwrite, autoPlay);
		}
		else if (action.equals(AudioCacheService.ACTION_AUDIOCACHE_DELETE))
		{
			String file = intent.getStringExtra("com.weldenia.ghinwa2016.extra.FROM_URI");
			deleteCachedFile(file);
		}
		// With START_NOT_STICKY, the system does not recreate the service for these commands if
		// its process is killed.
		return START_NOT_STICKY;
	}

	/**
	 * Returning true makes Android call onRebind when clients bind again later.
	 */
	@Override
	public boolean onUnbind(Intent intent)
	{
		return true;
	}

	@Override
	public void onCreate()
	{
		// ConnectivityUtil needs a context before startDownload and deleteCachedFile call
		// isConnected.
		ConnectivityUtil.setContext(getApplicationContext());

		// An existing real map is kept, but a null map or the shared EMPTY instance is replaced.
		if ((cache == null) || (cache == AudioCacheMap.EMPTY))
		{
			cache = new AudioCacheMap();
		}

		// This listener belongs to the current map only; a map that arrives in LOADED gets its own
		// listener in the loader receiver.
		cache.setListener(new ServiceCacheListener(this));

		// Each receiver is created and registered only while its field is null, and onDestroy
		// nulls the field again after unregistering.
		if (downloaderReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(
				"com.weldenia.ghinwa2016.FileDownloader.broadcast.DOWNLOADED");

			intentFilter.addAction(
				"com.weldenia.ghinwa2016.FileDownloader.broadcast.DOWNLOADING");
			intentFilter.addAction(
				"com.weldenia.ghinwa2016.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction(
				"com.weldenia.ghinwa2016.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			
			if (downloaderReceiver != null)
			{
				registerAppReceiver(downloaderReceiver, intentFilter);
			}
		}

		if (saverReceiver == null)
		{

			IntentFilter intentFilter = new IntentFilter(
				"com.weldenia.ghinwa2016.AudioCacheSaver.broadcast.SAVED");
			intentFilter.addAction(
				"com.weldenia.ghinwa2016.AudioCacheSaver.broadcast.CANCELLED");
			intentFilter.addAction(
				"com.weldenia.ghinwa2016.AudioCacheSaver.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null)
			{
				registerAppReceiver(saverReceiver, intentFilter);
				// The saving state starts cleared once its receiver is in place, so the first
				// saveCache is not mistaken for a duplicate.
				saving = false;
				savingFileName = "";
			}
		}

		if (loaderReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(
				"com.weldenia.ghinwa2016.AudioCacheLoader.broadcast.LOADED");

			intentFilter.addAction(
				"com.weldenia.ghinwa2016.AudioCacheLoader.broadcast.CANCELLED");
			intentFilter.addAction(
				"com.weldenia.ghinwa2016.AudioCacheLoader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null)
			{
				registerAppReceiver(loaderReceiver, intentFilter);
				loading = false;
				loadingFileName = "";
			}
		}
	}

	/**
	 * From TIRAMISU on, the receiver is registered as not exported, so broadcasts from other apps
	 * are not delivered to it. Older versions use the plain call.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			this.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			this.registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	public void onDestroy()
	{
		// The receivers are unregistered first, so no save, load or download reply can change the
		// fields after this point.
		if (downloaderReceiver != null)
		{
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (saverReceiver != null)
		{
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}

		if (loaderReceiver != null)
		{
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}

		// savingFileName was just cleared, so this save is not skipped as a duplicate. An empty
		// cacheFileName, meaning nothing was ever loaded, makes saveCache return without saving.
		// Its SAVED reply is no longer handled.
		saveCache(cacheFileName);

		if (cache != null)
		{
			cache.setListener((CacheListener) null);
		}
		// From here on, the forwarding methods return neutral values, and saveCache and loadCache
		// do nothing.
		cache = null;
	}

	/**
	 * These are the actions onStartCommand handles; any other action is ignored and still returns
	 * START_NOT_STICKY.
	 */
	public static final String ACTION_AUDIOCACHE_SAVE_CACHE =
												"com.weldenia.ghinwa2016.AudioCache.action.SAVE_CACHE";
	public static final String ACTION_AUDIOCACHE_LOAD_CACHE =
												"com.weldenia.ghinwa2016.AudioCache.action.LOAD_CACHE";
	public static final String ACTION_AUDIOCACHE_SET_ITEM =
												"com.weldenia.ghinwa2016.AudioCache.action.SET_ITEM";
	public static final String ACTION_AUDIOCACHE_DOWNLOAD =
												"com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD";
	public static final String ACTION_AUDIOCACHE_DELETE =
												"com.weldenia.ghinwa2016.AudioCache.action.DELETE";
	public static final String ACTION_AUDIOCACHE_START =
												"com.weldenia.ghinwa2016.AudioCache.action.START";
}
