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
            // Any keyMode but "none", null included, enables it without calling createInstance;
            // "none" depends on createInstance returning non-null.
            homeAsUpEnabled = !"none".equals(keyMode) || ActionBarHelper.createInstance(activity) != null;

            homeAsUpChecked = true;
        }

        return homeAsUpEnabled;
    }
}
