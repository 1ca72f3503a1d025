/*
 * Reports whether a context's display is short: true only for a non-null context whose height is
 * at most 500 pixels, so a height of 480 gives true and 800 gives false.
 */
package com.weldenia.ghinwa2016;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtils {
    public static boolean isSmallScreen(Context context) {
        boolean small = true;
        DisplayMetrics dm = new DisplayMetrics();
        if (context != null) {
            // An Activity reads its window's default display, while any other context reads the
            // display metrics of its resources.
            if (context instanceof Activity) {
                ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            } else {
                Resources res = context.getResources();
                dm = new DisplayMetrics();
                if(res != null)
                    dm = res.getDisplayMetrics();
            }
        }

        if (context == null || dm == null || dm.heightPixels > 500) {
            small = false;
        }
        return small;
    }
}
