/*
 * Gathers track tags through setters that each return the builder, so calls chain, and then turns
 * them into a TrackInfo.
 */
package com.weldenia.ghinwa2016;

/**
 * Collects a track's tags one by one and builds the TrackInfo.
 */
public class MetadataBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    public MetadataBuilder title(String title) {
        this.title = title;
        return this;
    }

    public MetadataBuilder artist(String artist) {
        this.artist = artist;
        return this;
    }

    public MetadataBuilder album(String album) {
        this.album = album;
        return this;
    }

    public MetadataBuilder year(String year) {
        this.year = year;
        return this;
    }

    public MetadataBuilder duration(String duration) {
        this.duration = duration;
        return this;
    }

    public MetadataBuilder genre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Tags never set are passed as null. A tag set twice keeps its last value, and each call
     * returns a new TrackInfo from the current values.
     */
    public TrackInfo build() {
        return new TrackInfo(title, artist, album, year, duration, genre);
    }
}
