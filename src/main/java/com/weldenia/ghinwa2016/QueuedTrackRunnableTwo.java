package com.weldenia.ghinwa2016;

final class QueuedTrackRunnableTwo implements Runnable
{
	final Audio74609 audio;
	final AudioItem item;
	final StreamMetadata callback;

	QueuedTrackRunnableTwo(Audio74609 audio, AudioItem item, StreamMetadata callback)
	{
		this.audio = audio;
		this.item = item;
		this.callback = callback;
	}

	@Override
	public final void run()
	{
		// Dialog 3 is swapped for dialog 2 and the flag is set before the fetch for the item's URL
		// starts.
		audio.removeDialog(3);
		Audio74609.showTrackInfoLater(audio, item, callback);
		Audio74609.refreshTrackInfoViews(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Audio74609.startTrackInfoFetch(audio, item.getUrl());
	}

}
