/*
 * Reads the podcast StreamType from the default shared preferences, where it is stored by enum
 * name.
 */
package com.weldenia.ghinwa2016;

import android.content.Context;
import android.preference.PreferenceManager;

/** The user's podcast setting: how podcast episodes are played, streamed by default. */
public class PodcastPreferences {

    static final String PREF_STREAM_TYPE = "com.weldenia.ghinwa2016.PodcastPreferences.STREAM_TYPE";

    public static StreamType getStreamType(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_STREAM_TYPE, StreamType.STREAM.name());
        // valueOf throws IllegalArgumentException if the stored string is not a StreamType name.
        return StreamType.valueOf(name);
    }
}
