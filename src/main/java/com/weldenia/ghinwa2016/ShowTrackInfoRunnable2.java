/*
 * Shows dialog 2 for an item without any looked-up metadata: it removes dialog 3, clears the
 * pending item, fills only title and description, and blanks artist, album, year and shoutcast
 * fields.
 */
package com.weldenia.ghinwa2016;

final class ShowTrackInfoRunnable2 implements Runnable
{
	final Audio63260 activity;
	final AudioItem item;

	ShowTrackInfoRunnable2( final Audio63260 activity, final AudioItem item )
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run()
	{
		activity.removeDialog(3);
		activity.pendingItem = null;
		// The task is dropped before the fields are reset and dialog 2 is shown.
		activity.infoTask = null;
		activity.trackInfoTitle  = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum  = "";
		activity.trackInfoYear   = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
