/*
 * Saves a Playlist and its items to a private app file as a single JSON object, and reads it back
 * into a new Playlist. Both load and save work in stages: read or build the whole text, then parse
 * or write it. They check state between stages, so a cancel from another thread stops the work at
 * the next check. Parse errors turn state to FAILED instead of throwing. File errors, and JSON
 * errors while saving, throw and leave state at RUNNING. Enum fields are stored by name() and read
 * back with valueOf.
 */
package com.weldenia.ghinwa2016;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved as JSON in the app's files directory (AudioNNNNN_playlist.json), with the time
 * it was saved. A playlist manager loads it with new PlaylistStore() and saves with
 * new PlaylistStore(playlist); setting state to CANCELLED from another thread stops either.
 */
public class PlaylistStore {

    /**
     * volatile so that a CANCELLED set on another thread is seen at the next check in load or
     * save. Otherwise the state moves PENDING, RUNNING, then FINISHED or FAILED, and a CANCELLED
     * seen at the end check is never replaced by FINISHED.
     */
    public volatile TaskState state = TaskState.PENDING;
    /** When the file was saved, in ms since the epoch. */
    public long timestamp;
    /**
     * Null after the no-arg constructor until a load gets through parsing; save needs it to be
     * non-null.
     */
    private Playlist playlist;

    public PlaylistStore() {
    }

    public PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the file. An unreadable playlist in it leaves the store failed; a missing file throws
     * FileNotFoundException.
     */
    public void load(Context context, String filename) throws FileNotFoundException, IOException {
        // A store cancelled before it starts leaves its playlist and timestamp as they were.
        if (state == TaskState.CANCELLED)
            return;
        state = TaskState.RUNNING;
        // The whole file is read into memory before any parsing, so a cancel during the read is
        // only noticed at the check after it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A missing file or a read error propagates from here, and state stays RUNNING.
        InputStream in = context.openFileInput(filename);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                bytes.write(buffer, 0, n);
        } finally {
            in.close();
        }
        // A cancel during the read throws the bytes away, so playlist is not replaced.
        if (state == TaskState.CANCELLED)
            return;
        try {
            // Keys read with get* must be present, or a JSONException is thrown; keys read with
            // opt* fall back to null. Android's JSONObject.put drops a key whose value is null, so
            // a null name or artist written by save comes back as null here.
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            timestamp = json.getLong("timestamp");
            JSONArray array = json.getJSONArray("items");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // StreamType.valueOf throws IllegalArgumentException on an unknown name, and the
                // second catch below handles it.
                items.add(new AudioItem(o.getString("uri"), o.getString("title"), o.getString("description"),
                        StreamType.valueOf(o.getString("type")), o.optString("artist", null),
                        o.optString("album", null), o.optString("year", null)));
            }
            // The saved order is copied only up to the shorter of the two arrays. For example, 3
            // saved entries for a 5-item playlist leave positions 3 and 4 as the Playlist
            // constructor set them.
            Playlist p = new Playlist(json.getString("id"), json.optString("name", null), json.optString("owner", null),
                    PlaylistSource.valueOf(json.getString("source")), items);
            JSONArray order = json.getJSONArray("order");
            for (int k = 0; k < order.length() && k < p.order.length; k++)
                p.order[k] = order.getInt(k);
            // Repeat mode, player state and index are applied after the order is restored. SHUFFLE
            // is applied last, and only when it was saved; SEQUENTIAL leaves the mode the
            // constructor set.
            p.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
            p.setPlayerState(PlayerState.valueOf(json.getString("playerState")));
            p.setCurrentIndex(json.getInt("currentIndex"));
            if (PlaylistMode.valueOf(json.getString("playlistMode")) == PlaylistMode.SHUFFLE)
                p.setPlaylistMode(PlaylistMode.SHUFFLE);
            playlist = p;
        } catch (JSONException e) {
            e.printStackTrace();
            state = TaskState.FAILED;
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            state = TaskState.FAILED;
            return;
        }
        if (state != TaskState.CANCELLED)
            state = TaskState.FINISHED;
    }

    /** The playlist read by load. */
    public Playlist getPlaylist(Context context) {
        // The playlist given to the constructor if no load has replaced it; null after a failed or
        // cancelled load on a no-arg store.
        return playlist;
    }

    /** Writes the playlist with the current time as its timestamp. */
    public void save(Context context, String filename) throws IOException {
        // Needs playlist to be non-null: given to the constructor or set by a successful load.
        if (state == TaskState.CANCELLED)
            return;
        state = TaskState.RUNNING;
        String text;
        try {
            JSONObject json = new JSONObject();
            // The timestamp is set before writing, so it changes even when the save is later
            // cancelled or fails.
            timestamp = System.currentTimeMillis();
            json.put("timestamp", timestamp);
            json.put("id", playlist.id);
            json.put("name", playlist.name);
            json.put("owner", playlist.owner);
            json.put("source", playlist.source.name());
            json.put("playlistMode", playlist.getPlaylistMode().name());
            json.put("repeatMode", playlist.getRepeatMode().name());
            json.put("playerState", playlist.getPlayerState().name());
            json.put("currentIndex", playlist.getCurrentIndex());
            JSONArray order = new JSONArray();
            for (int i : playlist.order)
                order.put(i);
            json.put("order", order);
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.items)
                items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getMediaType().name())
                        .put("artist", item.getArtist()).put("album", item.getAlbum()).put("year", item.getYear()));
            json.put("items", items);
            // The whole text is built before the file is opened, so a JSON error never touches the
            // existing file.
            text = json.toString();
        } catch (JSONException e) {
            // Rethrown as IOException, which leaves state RUNNING.
            throw new IOException(e);
        }
        // Last check before the file is opened; a cancel here leaves the old file intact.
        if (state == TaskState.CANCELLED)
            return;
        // MODE_PRIVATE replaces any earlier content of the file.
        OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        if (state != TaskState.CANCELLED)
            state = TaskState.FINISHED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean hasFailed() {
        return state == TaskState.FAILED;
    }
}
