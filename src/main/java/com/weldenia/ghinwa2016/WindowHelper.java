/*
 * Sets the window of the given activity to 32-bit RGBA_8888 pixels; each screen calls it once.
 */
package com.weldenia.ghinwa2016;

import android.app.Activity;
import android.graphics.PixelFormat;

/**
 * Window set-up of a screen: a 32-bit window, so background images keep their gradients.
 */
final class WindowHelper {

    static void apply(Activity activity) {
        activity.getWindow().setFormat(PixelFormat.RGBA_8888);
    }
}
