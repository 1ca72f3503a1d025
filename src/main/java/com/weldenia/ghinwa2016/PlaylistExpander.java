/*
 * Runs the conversion of track rows into a Playlist as a cancellable task whose state goes
 * PENDING, RUNNING, then FINISHED, FAILED or CANCELLED. build walks the stored rows in order;
 * readFeed turns a feed row into many items through an HTTP fetch and an XML parse. cancel may
 * come from another thread. build and readFeed check the state between steps, and build returns
 * null once it is CANCELLED.
 */
package com.weldenia.ghinwa2016;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. A screen uses new PlaylistExpander(context) with the setters and build();
 * a playlist manager uses new PlaylistExpander(id, name) to rebuild a screen's playlist with its
 * tracks added by addTracks, fetching podcast feeds on its worker thread.
 *
 * A track is entry i of a screen's four arrays (files, titles, descriptions, types). The type
 * says what the file entry is:
 *   "asset"  a bundled file under the playlist's asset folder (its name),
 *   "remote" the URL of a remote audio file,
 *   "live"   the URL of a live stream,
 *   "feed"   the URL of a podcast RSS feed: each item's enclosure becomes a remote track.
 * Feeds make a screen's playlist expandable (Playlist.isExpandable).
 */
public class PlaylistExpander {

    static final String TYPE_ASSET = "asset";
    static final String TYPE_REMOTE = "remote";
    static final String TYPE_LIVE = "live";
    static final String TYPE_FEED = "feed";

    private String id;
    private String name;
    private String owner;
    private PlaylistSource source = PlaylistSource.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Each entry is {file, title, description, type}, kept in the order the rows were added;
     * repeated addTracks calls append.
     */
    private final List<String[]> tracks = new ArrayList<String[]>();
    /**
     * Volatile, so a cancel set on one thread is seen by the thread running build.
     */
    private volatile TaskState state = TaskState.PENDING;

    /**
     * Keeps no context and sets no id, so the playlist's id falls back to the name given by
     * setName.
     */
    public PlaylistExpander(Context context) {
    }

    public PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The playlist's name, its asset folder; a screen's playlist is identified by it. */
    public PlaylistExpander setName(String name) {
        this.name = name;
        return this;
    }

    public PlaylistExpander setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        Resources res = context.getResources();
        return addTracks(res.getStringArray(filesRes), res.getStringArray(titlesRes),
                res.getStringArray(descriptionsRes), res.getStringArray(typesRes));
    }

    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Loops over files only, so titles, descriptions and types need at least as many entries
        // as files; any extra entries in them are ignored.
        for (int i = 0; i < files.length; i++)
            tracks.add(new String[] { files[i], titles[i], descriptions[i], types[i] });
        return this;
    }

    public PlaylistExpander setSource(PlaylistSource source) {
        this.source = source;
        return this;
    }

    public PlaylistExpander setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    /** Class name of the screen the playlist belongs to. */
    public PlaylistExpander setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    /**
     * The playlist, or null when a feed cannot be fetched or read, or when cancelled. Fetches
     * block: call it off the main thread for feeds.
     */
    public Playlist build() {
        // A cancel before build starts returns null without touching the state or the network.
        if (state == TaskState.CANCELLED)
            return null;
        state = TaskState.RUNNING;
        List<AudioItem> items = new ArrayList<AudioItem>();
        try {
            for (String[] t : tracks) {
                if (state == TaskState.CANCELLED)
                    return null;
                // A feed row adds one item per enclosure. Any other row becomes one item: asset
                // gives LOCAL, live gives LIVE, and remote or any unknown type gives STREAM, with
                // no author, channel or year.
                if (TYPE_FEED.equals(t[3]))
                    readFeed(t[0], items);
                else
                    items.add(new AudioItem(t[0], t[1], t[2], TYPE_ASSET.equals(t[3]) ? StreamType.LOCAL
                            : TYPE_LIVE.equals(t[3]) ? StreamType.LIVE : StreamType.STREAM, null, null, null));
            }
        } catch (IOException e) {
            // One failed feed discards the whole playlist, including the items already built.
            e.printStackTrace();
            return failed();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return failed();
        }
        // Catches a cancel that made readFeed return early, so a feed cut short is not returned as
        // a playlist.
        if (state == TaskState.CANCELLED)
            return null;
        // Without an explicit id the name serves as id, e.g. a screen's asset folder.
        Playlist playlist = new Playlist(id != null ? id : name, name, owner, source, items);
        playlist.setRepeatMode(repeatMode);
        // SEQUENTIAL keeps the identity order. SHUFFLE shuffles once while no track is current
        // yet, so the first track is random too.
        playlist.setPlaylistMode(playlistMode);
        if (playlistMode == PlaylistMode.SHUFFLE)
            playlist.shuffle();
        state = TaskState.FINISHED;
        return playlist;
    }

    /** Adds an item per RSS item with an enclosure: title, description, author, channel title, pubDate year. */
    private void readFeed(String url, List<AudioItem> items) throws IOException, XmlPullParserException {
        // The connection is disconnected in finally on success, error or cancel alike.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            InputStream in = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            String channel = null;
            String uri = null, title = null, description = null, author = null, date = null;
            boolean inItem = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (state == TaskState.CANCELLED)
                    return;
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("item".equals(tag)) {
                        inItem = true;
                        // Resetting at each item start keeps one item's fields from leaking into
                        // the next.
                        uri = title = description = author = date = null;
                    } else if ("enclosure".equals(tag) && inItem) {
                        uri = parser.getAttributeValue(null, "url");
                    } else if ("title".equals(tag) && !inItem && channel == null) {
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // so the loop's next() moves past it.
                        channel = parser.nextText();
                    } else if ("title".equals(tag) && inItem) {
                        title = parser.nextText();
                    } else if ("description".equals(tag) && inItem) {
                        description = parser.nextText();
                    } else if ("author".equals(tag) && inItem) {
                        author = parser.nextText();
                    } else if ("pubDate".equals(tag) && inItem) {
                        date = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(tag)) {
                    inItem = false;
                    // Items without an enclosure URL are skipped. A missing title falls back to
                    // the URL and a missing description to "".
                    if (uri != null) {
                        // RFC 822 date: "Tue, 15 Dec 2026 20:00:00 GMT" gives "2026".
                        String year = date != null && date.trim().split("\\s+").length > 3 ? date.trim().split("\\s+")[3] : null;
                        items.add(new AudioItem(uri, title != null ? title : uri, description != null ? description : "",
                                StreamType.STREAM, author, channel, year));
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /** A fetch broken by cancel() stays cancelled. */
    private Playlist failed() {
        if (state == TaskState.RUNNING)
            state = TaskState.FAILED;
        return null;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    /** May be called from another thread during build(): build then returns null. */
    public void cancel() {
        // Any state can be overwritten, so cancelling after FINISHED still makes isCancelled true
        // and makes any later build return null.
        state = TaskState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }
}
