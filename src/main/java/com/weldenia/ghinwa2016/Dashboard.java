/*
 * Shows a list of screen titles and, on a tap, launches the screen listed at the same position.
 */
package com.weldenia.ghinwa2016;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The launcher: lists the app's screens and opens the chosen one.
 */
public class Dashboard extends SherlockListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.dashboard_titles)));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The titles and classes arrays are read in parallel. Tapping row 2 passes entry 2 of
        // dashboard_classes together with entry 2 of dashboard_titles, so both arrays need the
        // same order and length.
        ActivityLauncher.launchActivityByName(this, getResources().getStringArray(R.array.dashboard_classes)[position],
                getResources().getStringArray(R.array.dashboard_titles)[position]);
    }
}
