/*
 * Receives track info for one AudioItem, copies it into Audio85990's track fields, and replaces
 * dialog 3 with dialog 2.
 */
package com.weldenia.ghinwa2016;

final class InfoLoadCallback implements TrackInfoListener {
    final Audio85990 activity;
    final AudioItem item;

    InfoLoadCallback(Audio85990 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        Audio85990.access$5000(this.activity);
        this.activity.trackTitle = this.item.getTitle();
        // A null info leaves artist, album and genre as empty strings, not null. Title and
        // description always come from the item, and the comment is always cleared.
        if(info != null) {
            this.activity.trackArtist = info.getArtist();
            this.activity.trackAlbum = info.getAlbum();
            this.activity.trackGenre = info.getGenre();
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }

        this.activity.trackComment = "";
        this.activity.trackDescription = this.item.getDescription();
        // Every field is assigned before access$4600 and showDialog(2) run, so both see this
        // track's values.
        Audio85990.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        Audio85990.access$5300(this.activity);
        this.activity.showDialog(2);
    }
}
