/*
 * Helpers shared by screens. The theme id is the index of the activity's simple class name in
 * dashboard_classes, and the same index picks the title from dashboard_titles. Both arrays must
 * therefore list screens in the same order. handleOptionsItem serves the default options menu:
 * home returns to the Dashboard and About shows the screen's dialog.
 */
package com.weldenia.ghinwa2016;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

/**
 * What a screen asks of the launcher's list (R.array.dashboard_classes/dashboard_titles): its row
 * there (the "theme" id the screens keep) and that row's title, the action bar set-up, and the
 * default options menu (About, home back to the launcher).
 */
final class ThemeHelper {

    /** The screen's row in the launcher's list, -1 when it has none. */
    static int getThemeId(Activity activity) {
        String[] classes = activity.getResources().getStringArray(R.array.dashboard_classes);
        // indexOf gives -1 when the class name is not in the array; a name listed twice gets its
        // first row.
        return Arrays.asList(classes).indexOf(activity.getClass().getSimpleName());
    }

    /** The launcher's title for the row, or the app's name for no row. */
    static String getThemeName(Context context, int themeId) {
        String[] titles = context.getResources().getStringArray(R.array.dashboard_titles);
        // Out-of-range ids, such as -1 or an index past the end of titles, fall back to the app's
        // name.
        return themeId >= 0 && themeId < titles.length ? titles[themeId] : context.getString(R.string.app_name);
    }

    static void setupActionBar(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        // The home button is always enabled, so its clicks reach handleOptionsItem even when
        // homeAsUp is false.
        actionBar.setHomeButtonEnabled(true);
    }

    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
        // Only the activity title changes; the action bar is left as it is.
        activity.setTitle(getThemeName(activity, themeId));
    }

    static void updateActionBar(ActionBar actionBar, int themeId) {
        if (actionBar != null) {
            // A null action bar is skipped; otherwise the title is looked up with the bar's themed
            // context.
            actionBar.setTitle(getThemeName(actionBar.getThemedContext(), themeId));
        }
    }

    /** The default options menu's items: About shows the screen's dialog 0, home opens the launcher. */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(activity, Dashboard.class);
            // CLEAR_TOP returns to an existing Dashboard in the task and closes the screens above
            // it, instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityLauncher.launchIntent(activity, intent);
            return true;
        }
        if (item.getItemId() == R.id.about) {
            // The screen must build dialog 0 in its onCreateDialog.
            activity.showDialog(0);
            return true;
        }
        // false lets the caller hand other items to its own handling.
        return false;
    }
}
