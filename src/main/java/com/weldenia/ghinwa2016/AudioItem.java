/*
 * An immutable track record passed between components as a Parcelable. Two items count as the same
 * track when their URI and StreamType match; titles and metadata are ignored. The type decides how
 * AudioService opens the track: LOCAL from the app's assets, any other type by its URI.
 */
package com.weldenia.ghinwa2016;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The URI is the asset's file name inside the playlist's folder for a
 * bundled track, else the URL of a remote file or a live stream; it is also the track's key in
 * the download cache.
 */
public class AudioItem implements Parcelable {

    /**
     * A shared sentinel with an empty URI and LOCAL type, whose artist, album and year are null.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", StreamType.LOCAL, null, null, null);

    private final String uri;
    private final String title;
    private final String description;
    private final StreamType type;
    private final String artist;
    private final String album;
    private final String year;

    AudioItem(String uri, String title, String description, StreamType type, String artist, String album, String year) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    /** The "no item" item: a single instance. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** The same instance, or two items for the same track. */
    public static boolean isSame(AudioItem a, AudioItem b) {
        // a == b covers two nulls. A null a with a non-null b gives false, and matches(null) is
        // false too.
        return a == b || a != null && a.matches(b);
    }

    /** True when other is the same track: same URI and type. */
    public boolean matches(AudioItem other) {
        // Title, description and metadata are ignored, so a retitled entry with the same URI and
        // type still matches.
        return other != null && uri.equals(other.uri) && type == other.type;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public StreamType getMediaType() {
        return type;
    }

    /** Bundled asset, opened as folder + "/" + uri. */
    public boolean isAsset() {
        return type == StreamType.LOCAL;
    }

    /** A remote file, which can be downloaded to the cache (a live stream cannot). */
    public boolean isDownloadable() {
        // Only STREAM counts as downloadable.
        return type == StreamType.STREAM;
    }

    /** A URL worth sharing: remote files and live streams, not asset file names. */
    public boolean showsUri() {
        return type != StreamType.LOCAL;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Fields are written in constructor order, and createFromParcel must read them back in
        // exactly this order.
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        // The type travels as its enum name and is read back with valueOf, so a renamed constant
        // cannot be read from an older parcel.
        out.writeString(type.name());
        // writeString accepts null, so null artist, album or year values survive the round trip.
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    StreamType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
