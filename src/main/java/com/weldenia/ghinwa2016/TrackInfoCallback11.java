/*
 * Receives fetched track info for one item and shows it. It closes dialog 3, clears the pending
 * item and fills the activity's track info fields. It then resets the scroll, sets
 * showingTrackInfo and clears the info task before opening dialog 2.
 */
package com.weldenia.ghinwa2016;

final class TrackInfoCallback11 implements TrackInfoListener {
    final Audio85978 audio;
    final AudioItem item;

    TrackInfoCallback11(Audio85978 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {

        audio.removeDialog(3);
        Audio85978.clearPendingItem(audio);

        audio.trackInfoTitle = item.getTitle();
        // With null info, artist, album and year become empty strings rather than null. Title and
        // description always come from the item.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // The shoutcast field is blanked on every call, so no value from an earlier item carries
        // over.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        Audio85978.resetTrackInfoScroll(audio);

        audio.showingTrackInfo = true;
        Audio85978.clearInfoTask(audio);
        audio.showDialog(2);
    }
}
