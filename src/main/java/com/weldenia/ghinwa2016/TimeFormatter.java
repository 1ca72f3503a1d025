/*
 * Formats a millisecond count as a clock time.
 */
package com.weldenia.ghinwa2016;

/**
 * Formats a time in milliseconds as the player shows it: "m:ss", or "h:mm:ss" from one hour on.
 */
final class TimeFormatter {

    static String format(int ms) {
        // Negative times show as 0:00. For example, 3725000 ms gives 3725 s and 62 min, so
        // "1:02:05"; 59000 ms gives "0:59".
        int seconds = Math.max(ms, 0) / 1000;
        int minutes = seconds / 60;
        String time = twoDigits(seconds % 60);

        if (minutes >= 60) {
            return minutes / 60 + ":" + twoDigits(minutes % 60) + ":" + time;
        }
        return minutes + ":" + time;
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
