/*
 * Adapts a Playlist to a ListView and rebuilds each row from the item at its position. setPlaylist
 * swaps the source and asks the list to redraw.
 */
package com.weldenia.ghinwa2016;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of an album screen's track list, one a playlist item, from the screen's row layout:
 * row_title, row_description (hidden when empty) and row_current (shown on the current track).
 */
final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutRes;
    private Playlist playlist;

    PlaylistAdapter(Activity activity, Playlist playlist, int rowLayoutRes) {
        this.inflater = LayoutInflater.from(activity);
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no playlist the list is empty.
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public Object getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, since items carry no ids of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows come back with old content, so every view in the row is set again below on
        // each call.
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutRes, parent, false);
        AudioItem item = playlist.getItem(position);
        String description = item == null ? null : item.getDescription();

        ((TextView) row.findViewById(R.id.row_title)).setText(item == null ? "" : item.getTitle());
        TextView descriptionView = (TextView) row.findViewById(R.id.row_description);
        descriptionView.setText(description);
        // GONE collapses an empty description, whether null or "", so the title fills the row.
        descriptionView.setVisibility(description == null || description.length() == 0 ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the marker's space, so rows stay aligned whether or not
        // they are current.
        row.findViewById(R.id.row_current).setVisibility(playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
