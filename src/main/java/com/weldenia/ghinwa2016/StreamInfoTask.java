/*
 * Fetches a remote track's tags with MediaMetadataRetriever and builds a TrackInfo through
 * MetadataBuilder. Any runtime failure gives TrackInfo.empty(). The retriever is released on every
 * path. When the task is cancelled, AsyncTask skips onPostExecute, so the listener is never
 * called.
 */
package com.weldenia.ghinwa2016;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote track (its URL is the one parameter) on a background thread and hands
 * them to the listener on the main thread, unless the task has been cancelled.
 */
public class StreamInfoTask extends AsyncTask<String, Void, TrackInfo> implements TrackInfoTask {
    private final TrackInfoListener listener;

    public StreamInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... urls) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An empty header map makes setDataSource treat the string as a network URL.
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // extractMetadata gives null for a missing tag, so artist falls back to the album
            // artist, and may still be null.
            return new MetadataBuilder()
                    .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(artist != null ? artist
                            : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            // setDataSource throws a runtime exception for a source it cannot read; the empty
            // instance is returned instead.
            e.printStackTrace();
            return TrackInfo.empty();
        } finally {
            try {
                // Runs after success and failure alike. An IOException from release is only
                // logged, so the returned value still reaches onPostExecute.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        listener.onTrackInfo(trackInfo);
    }
}
