package com.weldenia.ghinwa2016;

/**
 * Stand-in for the analytics service, which is not available here: it records nothing.
 */
public final class Analytics {

    public static void logScreenView() {
    }
}
