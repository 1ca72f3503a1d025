/*
 * Opens the Dashboard activity under Robolectric and checks its list of screens and where its
 * entries lead. Started activities are never run; each test reads the intents Robolectric recorded
 * through getNextStartedActivity, which yields them in order and then null.
 */
package com.weldenia.ghinwa2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private Dashboard open() {
        // setup runs create, start and resume, so the list and its adapter exist on return.
        return Robolectric.buildActivity(Dashboard.class).setup().get();
    }

    @Test
    public void listsTheScreensAndOpensTheChosenOne() {
        Dashboard dashboard = open();
        ListView list = dashboard.getListView();
        String[] titles = dashboard.getResources().getStringArray(R.array.dashboard_titles);
        // One row per entry of dashboard_titles.
        assertEquals(titles.length, list.getAdapter().getCount());
        assertEquals(titles[0], list.getAdapter().getItem(0));

        // Launching by class name must start the named activity with CLEAR_TOP set.
        ActivityLauncher.launchActivityByName(dashboard, "Dashboard", "Dashboard");
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // An unknown name starts nothing and does not throw.
        ActivityLauncher.launchActivityByName(dashboard, "NoSuchScreen", "none");
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void marketEntryOpensTheStoreAppOrElseTheWebPage() {
        Dashboard dashboard = open();
        // The row is found by its class name in dashboard_classes, so the test does not depend on
        // the list's order.
        int row = java.util.Arrays.asList(dashboard.getResources().getStringArray(R.array.dashboard_classes)).indexOf("Market70237");
        ListView list = dashboard.getListView();

        list.performItemClick(null, row, 0);
        assertEquals("market://details?id=com.weldenia.ghinwa2016",
                shadowOf(dashboard).getNextStartedActivity().getDataString());

        // No store app on the device, only a browser.
        String web = "http://play.google.com/store/apps/details?id=com.weldenia.ghinwa2016";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // From here on, an intent that no activity resolves fails to start, as on a device without
        // a store app, so the entry must fall back to the web address that the browser resolves.
        shadowOf(dashboard.getApplication()).checkActivities(true);
        list.performItemClick(null, row, 0);
        assertEquals(web, shadowOf(dashboard).getNextStartedActivity().getDataString());
    }
}
