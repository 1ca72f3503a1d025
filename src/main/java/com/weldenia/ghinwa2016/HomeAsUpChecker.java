package com.weldenia.ghinwa2016;

import android.app.Activity;

public final class HomeAsUpChecker {
    private boolean homeAsUpEnabled;
    private boolean homeAsUpChecked;

    public HomeAsUpChecker() {

    }

    // Computed once, then cached
    public final boolean shouldUseHomeAsUp(Activity activity, String keyMode) {
        if (!homeAsUpChecked) {
            String message = "shouldUseHomeAsUp called from " + activity;
            // Any keyMode but "none", null included, enables it; "none" only for a screen with a
            // row in the launcher.
            homeAsUpEnabled = !"none".equals(keyMode) || ThemeHelper.getThemeId(activity) != -1;

            homeAsUpChecked = true;
        }

        return homeAsUpEnabled;
    }
}
