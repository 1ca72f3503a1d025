/*
 * Shows dialog 2 for one item with no fetched info. It removes dialog 3, calls access$5000 and
 * access$5300, takes the title and description from the item, blanks artist, album, genre and
 * comment, calls access$4600, and sets showingTrackInfo before showing.
 */
package com.weldenia.ghinwa2016;

final class TrackInfoRunnable5 implements Runnable {
    final Audio85990 activity;
    final AudioItem item;

    TrackInfoRunnable5(Audio85990 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio85990.access$5000(this.activity);
        Audio85990.access$5300(this.activity);
        this.activity.trackTitle = this.item.getTitle();
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackDescription = this.item.getDescription();
        Audio85990.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
