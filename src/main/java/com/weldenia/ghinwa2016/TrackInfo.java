/*
 * Immutable tag set from MetadataBuilder, with one shared empty instance.
 */
package com.weldenia.ghinwa2016;

/**
 * A track's tags, as MetadataBuilder collects them. Any tag the track lacks is null.
 */
public class TrackInfo {
    /**
     * Built with no tags set, so every field is null, and empty() always returns this one object.
     */
    private static final TrackInfo EMPTY = new MetadataBuilder().build();

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    /**
     * Package-private, so instances are made inside this package, through MetadataBuilder.
     */
    TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /** "No tags": what a track that could not be read gives. */
    public static TrackInfo empty() {
        return EMPTY;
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
}
