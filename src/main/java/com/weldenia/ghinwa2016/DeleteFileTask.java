/*
 * Runs file deletions on AsyncTask's background thread and delivers one combined result to a
 * DeleteFileCallback on the main thread.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread and reports to its callback whether all are gone.
 */
public class DeleteFileTask extends AsyncTask<String, Void, Boolean>
{
	private final DeleteFileCallback callback;

	public DeleteFileTask(DeleteFileCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths)
	{
		boolean deleted = true;

		for (String path : paths)
		{
			// The non-short-circuit &= still deletes every remaining path after one fails. With no
			// paths the result stays true.
			deleted &= new File(path).delete();
		}

		return deleted;
	}

	@Override
	protected void onPostExecute(Boolean deleted)
	{
		callback.onDeleted(deleted);
	}
}
