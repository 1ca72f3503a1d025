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
		// Dialog 3 is swapped for dialog 2, and the flag is set before the dialog opens.
		audio.removeDialog(3);
		audio.showTrackInfoLater(item, callback);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

}
