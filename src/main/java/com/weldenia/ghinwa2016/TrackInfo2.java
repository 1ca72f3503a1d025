/*
 * Mutable holder for a title, artist, album and url that start as empty strings, plus an entries
 * list that starts empty, tied to the MetadataSource passed in.
 */
package com.weldenia.ghinwa2016;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo2
{
    String title;
    String artist;
    String album;
    String url;
    List entries;
    final MetadataSource owner;


    private TrackInfo2(MetadataSource metadataSource)
    {
        owner = metadataSource;
        title = "";
        artist = "";
        album = "";
        url = "";
        entries = new ArrayList<>();
    }

    /**
     * The byte argument is ignored; this is the only constructor reachable from outside the class.
     */
    TrackInfo2(MetadataSource metadataSource, byte marker)
    {
        this(metadataSource);
    }
}
