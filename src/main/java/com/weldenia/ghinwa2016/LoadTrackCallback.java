/*
 * Turns a finished track-info lookup into the info dialog: it removes dialog 3, copies the item's
 * title and description plus artist, album and year from the result into the activity, and shows
 * dialog 2.
 */
package com.weldenia.ghinwa2016;

final class LoadTrackCallback implements TrackInfoListener
{
	final Audio63260 activity;
	final AudioItem item;

	LoadTrackCallback( final Audio63260 activity, final AudioItem item )
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onTrackInfo( final TrackInfo info )
	{
		activity.removeDialog(3);
		activity.pendingItem = null;
		activity.trackInfoTitle = item.getTitle();

		// A null result still shows the dialog, with empty artist, album and year.
		if ( info != null )
		{
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum  = info.getAlbum();
			activity.trackInfoYear   = info.getYear();
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum  = "";
			activity.trackInfoYear   = "";
		}

		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.showingTrackInfo = true;
		// The task is dropped before dialog 2 is shown again.
		activity.infoTask = null;
		activity.showDialog(2);
	}
}
