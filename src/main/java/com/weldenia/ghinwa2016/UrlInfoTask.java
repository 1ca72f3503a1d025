/*
 * Fetches a stream server's 7.html page from the stream URL's host with a browser User-Agent,
 * strips its tags, and splits the text into seven fields for StreamMetadata. Failures are recorded
 * in error, and the task returns StreamMetadata.empty(). onPostExecute then reports any error
 * before always delivering the metadata. When the task is cancelled, AsyncTask skips
 * onPostExecute, so neither listener call happens.
 */
package com.weldenia.ghinwa2016;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's server statistics (its URL is the one parameter) from the server's 7.html
 * page, "current,status,peak,max,unique,bitrate,song title", on a background thread and hands them
 * to the listener on the main thread, unless the task has been cancelled.
 */
public class UrlInfoTask extends AsyncTask<String, Void, StreamMetadata> implements TrackInfoTask {
    /** The server has no 7.html page. */
    static final int ERROR_NO_PAGE = -1;
    /** The page could not be fetched. */
    static final int ERROR_IO = -2;
    /** The page does not hold the seven statistics. */
    static final int ERROR_BAD_PAGE = -3;

    private final TrackLoadListener listener;
    /**
     * url and error are written in doInBackground and read in onPostExecute; an error of 0 means
     * the page was parsed.
     */
    private String url;
    private int error;

    public UrlInfoTask(TrackLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... urls) {
        url = urls[0];
        try {
            // Resolving "/7.html" against the stream URL keeps its scheme, host and port and
            // replaces the whole path.
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(url), "/7.html").openConnection();
            // The server gives the page only to a browser; any other client gets the stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                // Any status other than 200 counts as no page. A connection failure here throws
                // IOException instead, which gives ERROR_IO.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    error = ERROR_NO_PAGE;
                    return StreamMetadata.empty();
                }
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    page.write(buffer, 0, n);
                }
                // Tags are removed and the text split into at most 7 parts, so commas inside the
                // song title stay in fields[6]. For example, "5,1,12,100,9,128,Artist, Title"
                // gives the title "Artist, Title". Fewer than 7 parts throw
                // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException;
                // both give ERROR_BAD_PAGE.
                String[] fields = page.toString("UTF-8").replaceAll("<[^>]*>", "").trim().split(",", 7);
                return new StreamMetadata(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]),
                        Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]),
                        Integer.parseInt(fields[5]), fields[6]);
            } finally {
                // The connection is released whether the parse returns or throws.
                connection.disconnect();
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            error = ERROR_BAD_PAGE;
        } catch (IOException e) {
            error = ERROR_IO;
        }
        return StreamMetadata.empty();
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        // onError comes first, so the listener knows the empty metadata that follows is a failure.
        if (error != 0) {
            listener.onError(url, error);
        }
        listener.onTrackLoaded(metadata);
    }
}
