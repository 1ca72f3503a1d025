/*
 * Tests Playlist on small generated lists of tracks. The tracks helper builds a fresh playlist,
 * and each test then drives it through a sequence of calls, asserting the current index or a
 * look-up result after each step. The calls cover next and previous under each repeat mode,
 * shuffle and the return to sequential order, look-ups by instance or by URI, and whether the
 * track arrays that the TrackArrays shadow serves make a playlist expandable.
 */
package com.weldenia.ghinwa2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Playlist rules the screens and the player use: current track, moves, shuffle, look-ups. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaylistManagerTest.TrackArrays.class)
public class PlaylistTest {

    /**
     * Builds a playlist of n tracks whose file at index i is "ti.mp3", titled "Track i", with an
     * empty description and the type "asset", so a test can predict each URI from its index.
     */
    static Playlist tracks(int n) {
        String[] files = new String[n], titles = new String[n], descriptions = new String[n], types = new String[n];
        for (int i = 0; i < n; i++) {
            files[i] = "t" + i + ".mp3";
            titles[i] = "Track " + i;
            descriptions[i] = "";
            types[i] = "asset";
        }
        return new PlaylistExpander("Audio91937/playlist_469901_499528_91937", "Audio91937/playlist_469901_499528_91937")
                .addTracks(files, titles, descriptions, types).build();
    }

    @Test
    public void nextAndPreviousMoveTheCurrentTrackByTheRepeatMode() {
        Playlist playlist = tracks(3);
        assertEquals(-1, playlist.getCurrentIndex());
        assertNull(playlist.getCurrentItem());
        playlist.next(AdvanceReason.MANUAL);
        assertEquals("t0.mp3", playlist.getCurrentItem().getUri());
        playlist.setCurrentIndex(2);
        assertTrue(playlist.isCurrentIndex(2));
        playlist.next(AdvanceReason.MANUAL);
        assertEquals(0, playlist.getCurrentIndex());
        playlist.previous();
        assertEquals(2, playlist.getCurrentIndex());

        // A completed track at the end of the list stops the playlist (-1) in the starting repeat
        // mode, wraps to 0 under ALL_TRACKS, and stays put under ONE_TRACK. A manual next still
        // moves on under ONE_TRACK.
        playlist.next(AdvanceReason.COMPLETED);
        assertEquals(-1, playlist.getCurrentIndex());
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        playlist.setCurrentIndex(2);
        playlist.next(AdvanceReason.COMPLETED);
        assertEquals(0, playlist.getCurrentIndex());
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        playlist.next(AdvanceReason.COMPLETED);
        assertEquals(0, playlist.getCurrentIndex());
        playlist.next(AdvanceReason.MANUAL);
        assertEquals(1, playlist.getCurrentIndex());

        // An index outside 0..2 does not become current: it leaves -1.
        playlist.setCurrentIndex(7);
        assertEquals(-1, playlist.getCurrentIndex());
        assertFalse(playlist.isValidIndex(3));
    }

    @Test
    public void shuffleVisitsEveryTrackOnceFromTheCurrentOne() {
        Playlist playlist = tracks(8), sequential = tracks(8);
        playlist.setCurrentIndex(5);
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        // Shuffling changes the play order but keeps each track's index, so index 5 is still
        // current and still holds t5.mp3.
        playlist.shuffle();
        assertEquals(5, playlist.getCurrentIndex());
        assertEquals("t5.mp3", playlist.getUri(5));
        assertFalse(playlist.hasSameOrder(sequential));

        Set<Integer> visited = new HashSet<>();
        // Eight completed tracks from index 5 visit eight different indices, so the shuffled order
        // starts at the current track and reaches each track once before it ends at -1.
        for (int k = 0; k < 8; k++) {
            visited.add(playlist.getCurrentIndex());
            playlist.next(AdvanceReason.COMPLETED);
        }
        assertEquals(8, visited.size());
        assertEquals(-1, playlist.getCurrentIndex());

        // Going back to SEQUENTIAL restores the order of a playlist that was never shuffled.
        playlist.setPlaylistMode(PlaylistMode.SEQUENTIAL);
        assertTrue(playlist.hasSameOrder(sequential));
    }

    @Test
    public void itemsAreFoundByInstanceOrByUri() {
        Playlist playlist = tracks(3), other = tracks(3);
        // The item comes from another playlist, so only a look-up by URI finds it here. isSame and
        // matches compare items by content, while sameAs holds only for the same playlist
        // instance.
        AudioItem item = other.getItem(1);
        assertEquals(-1, playlist.indexOf(item));
        assertEquals(1, playlist.indexOfUri(item.getUri()));
        assertEquals(1, other.indexOf(item));
        assertEquals(-1, playlist.indexOfUri("missing.mp3"));
        assertTrue(AudioItem.isSame(playlist.getItem(1), item));
        assertFalse(AudioItem.isSame(playlist.getItem(0), item));
        assertFalse(item.matches(AudioItem.empty()));

        assertTrue(playlist.matches(other));
        assertFalse(playlist.sameAs(other));
        assertTrue(playlist.sameAs(playlist));
    }

    @Test
    public void onlyAPlaylistWithAFeedGoesThroughItsManager() {
        Application app = RuntimeEnvironment.getApplication();
        // TYPES and FILES are the arrays that the TrackArrays shadow serves; only the second set,
        // which has a "feed" entry, makes the playlist expandable.
        PlaylistManagerTest.TrackArrays.set(new String[] { "one.mp3", "http://127.0.0.1/a.mp3", "http://127.0.0.1/live" },
                new String[] { "asset", "remote", "live" });
        assertFalse(Playlist.isExpandable(app, PlaylistManagerTest.TYPES, PlaylistManagerTest.FILES));
        PlaylistManagerTest.TrackArrays.set(new String[] { "one.mp3", "http://127.0.0.1/feed.xml", "http://127.0.0.1/live" },
                new String[] { "asset", "feed", "live" });
        assertTrue(Playlist.isExpandable(app, PlaylistManagerTest.TYPES, PlaylistManagerTest.FILES));
    }
}
