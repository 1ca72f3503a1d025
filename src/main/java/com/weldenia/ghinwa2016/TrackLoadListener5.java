/*
 * Receives the outcome of loading item's stream. Success hands the metadata to the screen's
 * loadTrackInfo together with item, and a failure may record the failing URL.
 */
package com.weldenia.ghinwa2016;

final class TrackLoadListener5 implements TrackLoadListener
{

    final Audio91937 activity;
    final AudioItem item;


    TrackLoadListener5( Audio91937 activity, AudioItem item )
    {
        super();
        this.activity = activity;
        this.item = item;
    }


    @Override
    public final void onTrackLoaded( StreamMetadata result )
    {
        activity.loadTrackInfo( item, result );
    }


    @Override
    public final void onError( String url, int result )
    {
        String message = "onError: " + result + " for: " + url;

        // Remember the URL that failed to load
        switch ( result ) {
        // Only codes -3 and -1 store the URL in lastBad7Html; any other code leaves it unchanged.
        case -3:
        case -1:
            activity.lastBad7Html = url;
            break;

        default:
            break;
        }
    }

}
