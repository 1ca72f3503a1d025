/*
 * Tracks the current item by item index, while next, previous and shuffle work on positions in the
 * order array and translate between the two through position(). The current index, play mode,
 * repeat mode and player state all live on the playlist itself. Playlists are compared at three
 * strengths: same id (matches), same instance (sameAs), and same tracks in the same play order
 * (hasSameOrder).
 */
package com.weldenia.ghinwa2016;

import android.content.Context;
import android.content.res.Resources;

import java.util.List;
import java.util.Random;

/**
 * The tracks of one album screen, with the current track and the play modes. Items keep the
 * order of the screen's arrays (list rows and indices follow it); shuffle only changes the order
 * in which next and previous visit them. Built by PlaylistExpander, saved and read back by
 * PlaylistStore.
 */
public class Playlist {

    /**
     * One generator shared by every playlist for shuffling.
     */
    private static final Random random = new Random();

    final String id;
    /** The playlist's name is the asset folder of its bundled tracks, e.g. "Audio91937/playlist_...". */
    final String name;
    final String owner;
    final PlaylistSource source;
    final List<AudioItem> items;
    /** Play order: order[k] is the item index played k-th. */
    int[] order;
    /**
     * Volatile, so a write on one thread is seen at once by reads on another. setCurrentIndex maps
     * any out-of-range value to -1, e.g. 7 in a five-item list.
     */
    private volatile int currentIndex = -1;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState playerState = PlayerState.Stopped;

    Playlist(String id, String name, String owner, PlaylistSource source, List<AudioItem> items) {
        this.id = id;
        this.name = name;
        this.owner = owner;
        this.source = source;
        this.items = items;
        // Starts as the identity order {0, 1, ..., n-1}, which is the SEQUENTIAL order.
        order = new int[items.size()];
        for (int i = 0; i < order.length; i++)
            order[i] = i;
    }

    /**
     * True when a screen's tracks must go through its playlist manager: one of them is a podcast
     * feed, which is fetched over HTTP and changes over time.
     */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesRes);
        String[] files = res.getStringArray(filesRes);
        // Stops at the shorter of the two arrays, so files beyond the last type are never checked.
        for (int i = 0; i < files.length && i < types.length; i++)
            if (PlaylistExpander.TYPE_FEED.equals(types[i]))
                return true;
        return false;
    }

    /** Called before the screens compare playlists; the comparisons need no preparation. */
    public static void validate() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Asset folder of the bundled tracks: folder + "/" + uri opens one. */
    public String getFolder() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public PlaylistSource getSource() {
        return source;
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int i) {
        return i >= 0 && i < items.size();
    }

    public AudioItem getItem(int i) {
        return isValidIndex(i) ? items.get(i) : null;
    }

    public String getUri(int i) {
        AudioItem item = getItem(i);
        return item != null ? item.getUri() : null;
    }

    /** Index of this very item, -1 when absent. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i) == item)
                return i;
        return -1;
    }

    /** Index of the first item with this URI, -1 when absent. */
    public int indexOfUri(String uri) {
        // A null uri never matches, because equals(null) is false.
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).getUri().equals(uri))
                return i;
        return -1;
    }

    /** -1 when there is no current track. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int i) {
        currentIndex = isValidIndex(i) ? i : -1;
    }

    public boolean isCurrentIndex(int i) {
        return isValidIndex(i) && i == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Returns the current item's position in play order. When nothing is current it returns -1,
     * which next turns into step 0 and previous into the last step.
     */
    private int position() {
        for (int k = 0; k < order.length; k++)
            if (order[k] == currentIndex)
                return k;
        return -1;
    }

    /**
     * Moves to the next track in play order. A completed track is repeated under ONE_TRACK; past
     * the last track a manual move and ALL_TRACKS start again at the first, else no track is current.
     */
    public void next(AdvanceReason reason) {
        // Under ONE_TRACK a completion keeps the current index. Trace with order {2, 0, 1} and
        // current 1: position is 2 and k is 3, past the end. MANUAL or ALL_TRACKS then give 2,
        // while a completion with repeat OFF gives -1.
        if (order.length == 0 || reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1)
            return;
        int k = position() + 1;
        if (k < order.length)
            currentIndex = order[k];
        else
            currentIndex = reason == AdvanceReason.MANUAL || repeatMode == RepeatMode.ALL_TRACKS ? order[0] : -1;
    }

    /** Moves to the previous track in play order; before the first it goes to the last. */
    public void previous() {
        if (order.length == 0)
            return;
        // E.g. with order {2, 0, 1} and current 2: position is 0 and k is -1, so the current
        // becomes 1, the last step.
        int k = position() - 1;
        currentIndex = k >= 0 ? order[k] : order[order.length - 1];
    }

    /** A new random play order that starts with the current track. */
    public void shuffle() {
        // A Fisher–Yates pass: each step swaps slot k with a random slot in 0..k, which makes
        // every order equally likely.
        for (int k = order.length - 1; k > 0; k--) {
            int j = random.nextInt(k + 1);
            int t = order[k];
            order[k] = order[j];
            order[j] = t;
        }
        // The current item is then swapped to the front, e.g. {3, 1, 0, 2} with current 0 becomes
        // {0, 1, 3, 2}. With no current track the shuffled order stays as it is.
        int k = position();
        if (k > 0) {
            order[k] = order[0];
            order[0] = currentIndex;
        }
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    /** SEQUENTIAL puts the play order back to the items' order; callers shuffle for SHUFFLE. */
    public void setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
        // Resetting the order leaves currentIndex untouched, so playback goes on from the same
        // item.
        if (mode == PlaylistMode.SEQUENTIAL)
            for (int i = 0; i < order.length; i++)
                order[i] = i;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState state) {
        playerState = state;
    }

    /** The same playlist, by id: e.g. the service plays this screen's playlist. */
    public boolean matches(Playlist other) {
        // A null id never matches, not even another playlist with a null id.
        return other != null && id != null && id.equals(other.id);
    }

    /** The very same instance. */
    public boolean sameAs(Playlist other) {
        return this == other;
    }

    /** Same tracks, visited in the same play order. */
    public boolean hasSameOrder(Playlist other) {
        if (other == null || other.size() != size())
            return false;
        // Items are compared step by step in play order with AudioItem.matches, so the same tracks
        // shuffled differently are not equal.
        for (int k = 0; k < order.length; k++)
            if (!items.get(order[k]).matches(other.items.get(other.order[k])))
                return false;
        return true;
    }
}
