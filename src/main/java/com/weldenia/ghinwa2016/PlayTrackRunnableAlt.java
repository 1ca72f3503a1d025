/*
 * Same steps for Audio63261: removes dialog 3, stores the metadata, shows dialog 2, then plays the
 * item at its playlist index through playTrackAt.
 */
package com.weldenia.ghinwa2016;

final class PlayTrackRunnableAlt implements Runnable
{
	final Audio63261 activity;
	final AudioItem item;
	final StreamMetadata result;
	
	PlayTrackRunnableAlt( final Audio63261 activity, final AudioItem item,
			final StreamMetadata metadata )
	{
		this.activity = activity;
		this.item = item;
		this.result = metadata;
	}
	
	@Override
	public void run()
	{
		activity.removeDialog(3);
		activity.setTrackInfo(item, result);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		activity.playTrackAt(activity.playlist.indexOf(item));
	}
}
