/*
 * Sets an image view's drawable by looking up a resource ID in the given Resources.
 */
package com.weldenia.ghinwa2016;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Shows a drawable resource in an image view (the album screens' background image).
 */
final class ImageLoader {

    static void setImage(ImageView imageView, Resources resources, int drawableRes) {
        imageView.setImageDrawable(resources.getDrawable(drawableRes));
    }
}
