/*
 * Requests run one after another on the IntentService's single worker thread. The worker streams
 * each HTTP body into a ".part" file and broadcasts every stage. The synchronized cancelled set is
 * the only state shared between the main thread, which adds marks, and the worker, which consumes
 * them.
 */
package com.weldenia.ghinwa2016;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads FROM_URI over HTTP to TO_PATH, one request at a time, and answers by broadcast:
 * DOWNLOADING once the answer is accepted, then DOWNLOADED, CANCELLED or ERROR (with
 * ERROR_MESSAGE). The file is written beside TO_PATH and renamed when complete, so TO_PATH only
 * ever holds a whole file. Without OVERWRITE an existing file is kept and answered as DOWNLOADED.
 */
public class FileDownloader extends IntentService
{
	static final String ACTION_CANCEL = "com.weldenia.ghinwa2016.FileDownloader.action.CANCEL";

	/**
	 * URIs whose download is to stop; the worker looks here after every read.
	 */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader()
	{
		super("FileDownloader");
	}

	/**
	 * A CANCEL is marked here, on the main thread, while the worker is still busy with the
	 * download it stops; it is also queued, and clears the mark if that download had ended.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (ACTION_CANCEL.equals(intent.getAction()))
		{
			// If a download is still queued ahead of this cancel, the mark is already there when
			// that download starts, and it stops after its first read.
			cancelled.add(intent.getStringExtra("com.weldenia.ghinwa2016.extra.FROM_URI"));
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String fromUri = intent.getStringExtra("com.weldenia.ghinwa2016.extra.FROM_URI");

		if (ACTION_CANCEL.equals(intent.getAction()))
		{
			// Clearing an unconsumed mark here means a later download of the same URI is not
			// stopped by a stale cancel.
			cancelled.remove(fromUri);
			return;
		}

		String toPath = intent.getStringExtra("com.weldenia.ghinwa2016.extra.TO_PATH");
		String accept = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ACCEPT_HEADER");
		boolean autoPlay = intent.getBooleanExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
		boolean overwrite = intent.getBooleanExtra("com.weldenia.ghinwa2016.extra.OVERWRITE", false);
		ArrayList<String> unacceptable = intent.getStringArrayListExtra(
				"com.weldenia.ghinwa2016.extra.UNACCEPTABLE_MIME_TYPES");

		File file = new File(toPath);
		File part = new File(toPath + ".part");

		if (!overwrite && file.exists())
		{
			broadcast("DOWNLOADED", fromUri, toPath, autoPlay, null);
			return;
		}

		HttpURLConnection connection = null;

		try
		{
			connection = (HttpURLConnection) new URL(fromUri).openConnection();

			if (accept != null)
			{
				connection.setRequestProperty("Accept", accept);
			}

			// Any status other than 200 ends in ERROR, 204 and 206 included, e.g. "HTTP 404".
			int code = connection.getResponseCode();

			if (code != HttpURLConnection.HTTP_OK)
			{
				broadcast("ERROR", fromUri, toPath, autoPlay, "HTTP " + code);
				return;
			}

			String type = connection.getContentType();

			// Only the media type before any ";" parameters is compared, trimmed and lower-cased:
			// "Audio/MPEG; charset=x" is looked up as "audio/mpeg". A missing header or a missing
			// list skips the check.
			if ((type != null) && (unacceptable != null)
					&& unacceptable.contains(type.split(";")[0].trim().toLowerCase(Locale.US)))
			{
				broadcast("ERROR", fromUri, toPath, autoPlay, "Unacceptable content type " + type);
				return;
			}

			broadcast("DOWNLOADING", fromUri, toPath, autoPlay, null);

			boolean stopped = false;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);

			try
			{
				byte[] buffer = new byte[8192];
				int count;

				// The mark is checked after each read but before its write, so the bytes of that
				// read are dropped and the partial ".part" file is deleted below.
				while ((count = in.read(buffer)) != -1)
				{
					if (cancelled.remove(fromUri))
					{
						stopped = true;
						break;
					}

					out.write(buffer, 0, count);
				}
			}
			finally
			{
				// Closing in finally releases both streams even when a read or write throws; the
				// IOException then reaches the outer catch.
				out.close();
				in.close();
			}

			// Only a complete copy is renamed onto TO_PATH. A failed rename removes the part file
			// and reports ERROR.
			if (stopped)
			{
				part.delete();
				broadcast("CANCELLED", fromUri, toPath, autoPlay, null);
			}
			else if (part.renameTo(file))
			{
				broadcast("DOWNLOADED", fromUri, toPath, autoPlay, null);
			}
			else
			{
				part.delete();
				broadcast("ERROR", fromUri, toPath, autoPlay, "Could not write " + toPath);
			}
		}
		catch (IOException e)
		{
			// Any IOException, including one from getResponseCode, removes the part file and
			// reports the exception's text as the message.
			part.delete();
			broadcast("ERROR", fromUri, toPath, autoPlay, e.toString());
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}

	private void broadcast(String what, String fromUri, String toPath, boolean autoPlay,
			String errorMessage)
	{
		// The action is the prefix plus the stage, e.g.
		// "com.weldenia.ghinwa2016.FileDownloader.broadcast.ERROR". Every reply carries FROM_URI,
		// TO_PATH and AUTOPLAY, so a receiver can match it to its request.
		Intent intent = new Intent("com.weldenia.ghinwa2016.FileDownloader.broadcast." + what);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", fromUri);
		intent.putExtra("com.weldenia.ghinwa2016.extra.TO_PATH", toPath);
		intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", autoPlay);

		if (errorMessage != null)
		{
			intent.putExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE", errorMessage);
		}

		sendBroadcast(intent);
	}
}
