/*
 * Track-info listener for an Audio63264 screen. It removes dialog 3 and clears the old info, then
 * takes the title and URL from the item and the artist, album and year from the lookup result.
 * Finally it refreshes the views, resets the task and shows dialog 2.
 */
package com.weldenia.ghinwa2016;

final class TrackInfoCallback4 implements TrackInfoListener {
    final Audio63264 audio;
    final AudioItem item;

    TrackInfoCallback4(Audio63264 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        Audio63264.clearTrackInfo(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings, so the views never receive
        // null.
        if(info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();
        Audio63264.refreshTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        Audio63264.resetTrackInfoTask(audio);
        audio.showDialog(2);
    }
}
