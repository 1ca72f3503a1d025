/*
 * Shows an item's track info and starts it: removes dialog 3, stores the metadata on the activity,
 * shows dialog 2, then plays the item at its playlist index.
 */
package com.weldenia.ghinwa2016;

final class PlayTrackRunnable3 implements Runnable
{
	final Audio63260 activity;
	final AudioItem item;
	final StreamMetadata result;
	
	PlayTrackRunnable3( final Audio63260 activity, final AudioItem item,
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
		activity.playTrack(activity.playlist.indexOf(item));
	}
}
