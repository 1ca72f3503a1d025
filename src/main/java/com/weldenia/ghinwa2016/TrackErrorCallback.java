/*
 * Forwards loaded metadata to the activity's loadTrackInfo, and on error keeps the returned html
 * in lastHtml for codes -1 and -3 only.
 */
package com.weldenia.ghinwa2016;

final class TrackErrorCallback implements TrackLoadListener
{
	final Audio63260 activity;
	final AudioItem item;

	TrackErrorCallback( final Audio63260 activity, final AudioItem item )
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onTrackLoaded( final StreamMetadata metadata )
	{
		activity.loadTrackInfo( item, metadata );
	}

	@Override
	public void onError( final String html, final int code )
	{
		String message = "onError: " + code + " for: " + html;
		switch ( code )
		{
			// Any other code leaves lastHtml unchanged.
			case -1:
			case -3:
				activity.lastHtml = html;
				break;
		}
	}
}
