/*
 * Picks store-specific behaviour from the device maker and opens store pages, falling back from an
 * app link to a web link.
 */
package com.weldenia.ghinwa2016;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Which store the app came from, and opening a store link.
 */
public final class AppStoreUtils {

    /** Amazon's devices have Amazon's store only. */
    public static boolean isAmazonStore() {
        // The comparison ignores case, so a maker reported as "amazon" also matches.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** This build is published on Google Play and Amazon only. */
    public static boolean isAlternativeStore() {
        return false;
    }

    /** The ASIN in an "asin=" parameter of the sublink, or "". */
    public static String getAsin(String sublink) {
        // The sublink is appended to a dummy base URL only so that Uri can parse its query. For
        // example, "details?asin=B1&x=2" yields "B1", and a sublink without asin yields "".
        String asin = Uri.parse("http://x/" + sublink).getQueryParameter("asin");
        return asin == null ? "" : asin;
    }

    public static String getAlternativeStoreLink(Context context, String sublink) {
        return "";
    }

    /** Opens the store app's link, or the web link when no app answers it. */
    public static void openLink(Context context, String appUri, String webUrl) {
        try {
            // startActivity throws ActivityNotFoundException when no installed app handles the app
            // URI, and the web URL is opened instead. An exception from that second start is not
            // caught here.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUri)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }
}
