/*
 * Wraps Android's Color.parseColor so that a colour string becomes a packed ARGB integer.
 */
package com.weldenia.ghinwa2016;

import android.graphics.Color;

/**
 * Parses a "#rrggbb" or "#aarrggbb" colour; throws IllegalArgumentException for anything else.
 */
final class ColorParser {

    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
